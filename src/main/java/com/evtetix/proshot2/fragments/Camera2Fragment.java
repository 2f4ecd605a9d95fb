/*
 * Runs the camera side of the app. It picks a lens and output sizes, opens a Camera2 device,
 * builds a regular, constrained high-speed or extension session, and drives preview, still
 * capture, bracketing, video, timelapse and light painting through that session. Lifecycle
 * callbacks start handler threads, and openCamera runs once the preview texture exists; openCamera
 * calls setUpCameraOutputs, the device StateCallback calls createCameraPreviewSession, and the
 * session callback starts the repeating preview. A photo tap passes through lockFocus, the mState
 * machine that each preview result advances, and capturePhoto, which reserves output files and
 * sends the request. The methods share one preview CaptureRequest.Builder, the current session and
 * the Globals and Utils.cameraProperties settings, and UI changes go to the host through
 * CameraMainActivityInterface.
 */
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
import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import androidx.annotation.NonNull;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.SizeF;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.camera2.CameraMetadata;
import android.view.Gravity;
import android.widget.FrameLayout;
import java.util.concurrent.TimeUnit;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.params.ExtensionSessionConfiguration;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.media.MediaCodec;
import android.util.Range;
import com.evtetix.proshot2.utils.HandlerExecutor;
import com.evtetix.proshot2.utils.renderscript.GreyscaleRsRenderer;
import com.evtetix.proshot2.utils.renderscript.RsCameraPreviewRenderer;
import com.evtetix.proshot2.utils.renderscript.RsRenderer;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import android.hardware.camera2.CaptureFailure;
import android.location.Location;
import com.evtetix.proshot2.utils.FileUtils;
import android.graphics.PointF;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.RggbChannelVector;
import com.evtetix.proshot2.utils.ColorTemperatureConverter;
import android.graphics.Bitmap;
import java.util.TimerTask;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.ParcelFileDescriptor;
import com.evtetix.proshot2.CameraRoll;
import com.evtetix.proshot2.ViewHistogram;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Fragment that holds one open camera at a time. mCameraOpenCloseLock makes openCamera and
 * closeCamera wait for each other. mBackgroundHandler runs the session callbacks and most posted
 * work, and mImageCapturingHandler receives the ImageReader callbacks. onResume creates both
 * handlers and onPause stops them, so work posted after onPause finds them null.
 */
public class Camera2Fragment extends Fragment implements FragmentCompat.OnRequestPermissionsResultCallback {

    /**
     * Preview size caps in pixels. setUpCameraOutputs passes the same 3000 by 1800 bounds as
     * literals when it calls Utils.chooseOptimalSizeForCameraPreviewResolution.
     */
    private static final int MAX_PREVIEW_WIDTH = 3000;
    private static final int MAX_PREVIEW_HEIGHT = 1800;
    private static final int MAX_SUGGESTED_PREVIEW_WIDTH = 3000;
    private static final int MAX_SUGGESTED_PREVIEW_HEIGHT = 1800;
    /**
     * Limits on the number of JPEG, RAW and light painting images held at once,
     * to bound memory use.
     */
    private static final int MAX_JPEG_IMAGES = 6;
    /**
     * capturePhoto checks the same limits as literals, 6 and 4, before it reserves any file. The
     * RAW value also matches the maxImages given to mImageReaderRAW.
     */
    private static final int MAX_RAW_IMAGES = 4;
    private static final int MAX_LIGHT_PAINTING_IMAGES = 3;
    /**
     * Camera states for taking pictures
     */
    private static final int STATE_PREVIEW = 0;
    /**
     * Set by lockFocus when no immediate capture applies. The next capture result then chooses
     * between capturing, running triggerAE, or moving to STATE_WAITING_NON_PRECAPTURE, based on
     * the AF and AE states.
     */
    private static final int STATE_WAITING_LOCK = 1;
    /**
     * Entered from STATE_TRANSIENT when triggerAEStateChangeRunnable fires 500 ms after the
     * precapture trigger. It moves on to STATE_WAITING_NON_PRECAPTURE once AE reports a settled,
     * precapture or flash-required state, or at once in full manual.
     */
    private static final int STATE_WAITING_PRECAPTURE = 2;
    /**
     * Waits until AF and AE have both settled. The first result that meets both tests moves to
     * STATE_PICTURE_TAKEN and calls capturePhoto.
     */
    private static final int STATE_WAITING_NON_PRECAPTURE = 3;
    /**
     * Set just before capturePhoto is called. unlockFocusRequest keeps retrying every 250 ms while
     * the state is this one or STATE_WAITING_LOCK.
     */
    private static final int STATE_PICTURE_TAKEN = 4;
    /**
     * Set by triggerAE after it sends the precapture trigger. processCaptureResultRealTime has no
     * case for this state, so results are ignored until the delayed runnable moves to
     * STATE_WAITING_PRECAPTURE.
     */
    private static final int STATE_TRANSIENT = 5;
    /**
     * Set by capturePhoto once its guards pass. A second capturePhoto call returns early while
     * this state holds, and unlockFocus sets the state back to STATE_PREVIEW.
     */
    private static final int STATE_PICTURE_CAPTURE_IN_PROGRESS = 6;
    /**
     * Wall-clock milliseconds, stamped in onCaptureStarted of both still-capture callbacks.
     */
    private long timeAtStartOfCapture = 0;
    /**
     * Base crop region from which the zoom rectangles are computed.
     */
    private Rect originalZoomCropRect = new Rect();
    /**
     * Time of the last updateRealtimeValues call. onCaptureCompleted and the extension
     * onCaptureStarted forward values only after at least 200 ms, so the host gets at most about
     * five updates a second.
     */
    private Date mTimeAtLastRealtimeValuesUpdate = new Date();
    /**
     * Stamped on each completed preview result. The gap since the previous stamp is passed on as
     * the capture duration, for example about 33 ms at 30 frames per second.
     */
    private Date mTimeAtLastOnCaptureCompletedForRealTimeValues = new Date();
    /**
     * We need to keep track of the most recent capture result in order to read back which settings were actually
     * used by hardware, rather than the settings we requested.
     */
    private TotalCaptureResult mMostRecentTotalCaptureResult = null;
    /**
     * Last non-null AE and AF states seen in any result. A partial result without the key keeps
     * the old value.
     */
    int debug_prevAEValue = 0;
    int debug_prevAFValue = 0;
    /**
     * Video size
     */
    private Size mVideoSize;
    /**
     * Set during the two precapture wait states whenever AE reports
     * CONTROL_AE_STATE_FLASH_REQUIRED. Cleared by any result that arrives in another state.
     */
    boolean flashRequiredForCapture = false;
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
     * Processing renderer. It reads camera frames from mProcessingViewfinderNormalSurface and
     * draws into mProcessingTextureView. createCameraPreviewSession shuts down the old renderer
     * before it makes a new one.
     */
    private RsSurfaceRenderer mProcessingViewfinderRenderer;
    /**
     * Input surface of mProcessingViewfinderRenderer. It is added as both a request target and a
     * session output, and it is released and replaced on every session setup.
     */
    private Surface mProcessingViewfinderNormalSurface;
    /**
     * Preview frame recommended size
     */
    /**
     * The {@link android.util.Size} of camera preview.
     */
    private Size mPreviewSize = new Size(1920, 1080);
    /**
     * Variables for communicating with CameraUIFragment
     */
    private CameraMainActivityInterface mCameraMainActivityInterface;
    /**
     * Id picked by setUpCameraOutputs. openCamera reads its characteristics and opens it.
     */
    private String mCameraId;
    /**
     * Filled on API 31 and up in openCamera. An exception there keeps the previous value.
     */
    private CameraExtensionCharacteristics mCameraExtensionCharacteristics;
    /**
     * The {@link CameraCharacteristics} for the currently configured camera device.
     */
    private CameraCharacteristics mCameraCharacteristics;
    /**
     * A {@link CameraCaptureSession } for camera preview.
     */
    private CameraCaptureSession mCaptureSession;
    // Camera2Extensions
    private CameraExtensionSession mExtensionSession;
    /**
     * Maps a camera id to a pair: its 35 mm equivalent focal length, and its characteristics
     * paired with false. openCamera fills it from Utils.getAllCameraIds(manager, false), replacing
     * entries by id. onCaptureCompleted looks up the active physical camera in it.
     */
    private LinkedHashMap<String, Pair<Integer, Pair<CameraCharacteristics, Boolean>>> mCameraCharacteristicsList = new LinkedHashMap<>();
    /**
     * A reference to the opened {@link android.hardware.camera2.CameraDevice}.
     */
    private CameraDevice mCameraDevice;
    /**
     * Last request built from mPreviewRequestBuilder. In manual focus, capturePhoto copies
     * LENS_FOCUS_DISTANCE from it; below API 30, setZoom reads its crop region when asked to keep
     * the current zoom.
     */
    private CaptureRequest mPreviewRequest;
    /**
     * One builder shared by every preview setter. Each method edits it and builds again, so a
     * value set by one method stays in later requests until another method overwrites it.
     */
    private CaptureRequest.Builder mPreviewRequestBuilder;
    /**
     * Still-image reader that holds up to 6 images, in defaultPhotoFormat, at the size chosen by
     * Utils.findIdealOutputSize.
     */
    private ImageReader mImageReader;
    /**
     * RAW reader that holds up to 4 images. It is null when the lens has no RAW output sizes.
     */
    private ImageReader mImageReaderRAW;
    /**
     * Number of JPEG and RAW images currently being processed
     */
    private int numJPEGProcessing = 0;
    /**
     * RAW counterpart of numJPEGProcessing. capturePhoto refuses new shots while it is 4 or more.
     */
    private int numRAWProcessing = 0;
    /**
     * Time of the most recent camera button tap.
     */
    private Date mTimeAtLastCameraButtonTap = new Date();
    /**
     * Set in openCamera when more than one camera on that side supports one of imageFormats.
     */
    boolean isMultiLensSupportedFront = false;
    boolean isMultiLensSupportedBack = false;
    /**
     * 35 mm equivalent focal length of the chosen lens, or 0 when the lens reports no focal
     * lengths.
     */
    int currentLensFocalLength = 0;
    /**
     * Format used for mImageReader and for photo file extensions. setUpCameraOutputs replaces it
     * with the format that has the largest output size, and with YUV_420_888 when an extension
     * session offers no JPEG sizes.
     */
    int defaultPhotoFormat = ImageFormat.JPEG;
    /**
     * Photo output formats; HEIC only on API 29 and up
     */
    int[] imageFormats = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
            new int[]{ImageFormat.JPEG, ImageFormat.YUV_420_888, ImageFormat.HEIC}
            : new int[]{ImageFormat.JPEG, ImageFormat.YUV_420_888};

    /**
     * Last focus state derived in STATE_PREVIEW. lockFocus treats FOCUSED and FOCUS_FAILED_LOCKED
     * as settled enough to capture without waiting.
     */
    Utils.FOCUS_STATES currentFocusState = Utils.FOCUS_STATES.NOT_FOCUSED;
    /**
     * The current state of camera state for taking pictures
     */
    private int mState = STATE_PREVIEW;
    /**
     * Delay for hardware cleanup after a long light painting exposure
     */
    private int lightPaintingHardwareCleanupAfterLongExposureDelay = 500;
    // Set while the system has paused the fragment.
    boolean systemOnPauseCalled = false;

    /**
     * Camera button lock while video is being configured
     */
    boolean videoConfigCameraButtonLock = false; // While set, camera button taps are ignored
    /**
     * Zoom value that was most recently requested.
     */
    private float lastRequestedZoom = 1.0f;

    /**
     * Set by lockFocus(true) for a focus-only run. capturePhoto sees the flag and returns to
     * STATE_PREVIEW instead of capturing; unlockFocusRequest clears it.
     */
    boolean forceFocusFlag = false;

    /**
     * When true, lockFocus captures at once only if focus is FOCUSED or FOCUS_FAILED_LOCKED;
     * otherwise it waits in STATE_WAITING_LOCK.
     */
    boolean shouldWaitForFocusBeforePhotoCapture = false;

    /**
     * Set by setUpCameraOutputs when the lens has YUV_420_888 sizes and no constrained high-speed
     * session is needed. The value is copied into Utils.cameraProperties.
     */
    boolean supportsProcessedViewfinder = false;
    /**
     * Buffer size for the processing viewfinder, picked from the YUV_420_888 sizes that match the
     * chosen aspect ratio.
     */
    Size sizeOfViewForFramesProcessing = new Size(0, 0);

    /**
     * Stamped in the regular session's onConfigured. setCameraValues holds back a non-zero preview
     * exposure compensation until 500 ms after this time.
     */
    Date timeWhenCameraWasConfigured = new Date();
    /**
     * Set when setting up the media recorder throws while the video quality index is 2 or more.
     * The session is then built once more; if that pass succeeds,
     * REDUCE_VIDEO_HQ_PLUS_BITRATE_HACK is stored as true and this flag is cleared.
     */
    private boolean lowerHQPlusVideoBitrateHack = false;
    /**
     * Set when a video session fails to configure. canImageProcessingViewfinderBeUsed then returns
     * false, so the retried session has no processing surface. Cleared whenever a non-video
     * session is created.
     */
    private boolean disableRenderscriptViewHack = false;
    /**
     * Set by burstReqestStarted. While it holds, lockFocus captures without waiting and
     * unlockFocus only restarts the preview.
     */
    private boolean isBurstRunning = false;
    /**
     * Toggled by startStopLightPainting and copied into the processing renderer's
     * isLightPaintingRunning.
     */
    private boolean mIsLightPaintingRunning = false;
    /**
     * Light painting timer. It is replaced on start, and cancelled and set to null on stop.
     */
    private Timer mLightPaintingTimer = new Timer();
    Date timeAtLightPaintingStart = new Date();
    /**
     * Fires every 100 ms while a timelapse runs. It is set to null on stop, so a run that is
     * already pending cancels itself.
     */
    private Timer mTimelapseTimer = new Timer();
    private Date mTimelapseStartTime = new Date();
    /**
     * Frames counted by the timelapse timer, video ticks included. Reset to 0 on start and on
     * stop.
     */
    private int mTimelapseFrameCount = 0;
    /**
     * Wall-clock time of the next timelapse frame. It moves forward by one interval each time a
     * frame is due.
     */
    private Date mTimeAtNextTimelapseTick = new Date();
    private boolean mIsTimelapseRunning = false;
    // Video capture
    private boolean mIsVideoSessionActive = false;
    /**
     * True between a start toggle and a stop toggle in startStopVideo. hasVideoRecordingStarted
     * becomes true only after MediaRecorder.start() returns.
     */
    private boolean mIsRecordingVideo = false;
    private boolean isVideoPaused = false;
    /**
     * Tells startStopVideo whether the current file holds a recording. If it does not, the file is
     * deleted on stop instead of being passed to the media scanner.
     */
    private boolean hasVideoRecordingStarted = false;
    /**
     * Recorder made in openCamera and made again for each video session setup. closeCamera
     * releases it.
     */
    private MediaRecorder mMediaRecorder = null;
    /**
     * Path part of the URI of the current video file.
     */
    private String mVideoAbsolutePath = null;
    /**
     * Output file made by setUpMediaRecorder. It is deleted when a prepared session ends without
     * recording into it.
     */
    private DocumentFile mVideoDocumentFile = null;
    /**
     * Drives file size updates while recording. videoUISetup cancels it and makes a new one.
     */
    private Timer videoTimer = new Timer();
    /**
     * Polls MediaRecorder.getMaxAmplitude every 100 ms to feed the audio level meter.
     */
    private Timer audioTimer = new Timer();
    private Date timeAtVideoStart = new Date();
    private Date timeAtLastVideoFileSizeUpdate = new Date();
    /**
     * Set by startVideoRecordingSession. The next configured video session consumes it and starts
     * recording at once.
     */
    private boolean videoShortcutFlag = false;
    /**
     * Surface from MediaCodec.createPersistentInputSurface. It is attached to the recorder with
     * setInputSurface and to the session as an output. It outlives recorder resets and is released
     * in onDestroy or before a new one is made.
     */
    private Surface persistentVideoSurface;
    /**
     * Images from both readers, in arrival order. Its monitor also guards the format list, and
     * closeCamera clears all five lists while holding it.
     */
    ArrayList<Image> mImagesArrayList = new ArrayList<>();
    /**
     * One entry is added per expected image when a request completes, just before saveImage() is
     * called for it.
     */
    // *****************************************************************************************************
    // Light painting button pressed. Toggles light painting; on stop, the accumulated frame is saved.
    ArrayList<Utils.ProShotCaptureResult> mImagesCaptureResultArrayList = new ArrayList<>();
    /**
     * Format of each queued image, added together with the image.
     */
    ArrayList<Integer> mImagesFormatArrayList = new ArrayList<>();
    /**
     * Output files reserved by capturePhoto, one per bracket frame. A failed capture removes the
     * newest entry.
     */
    ArrayList<DocumentFile> mJpegFilenamesArrayList = new ArrayList<>();
    /**
     * DNG counterpart of mJpegFilenamesArrayList.
     */
    ArrayList<DocumentFile> mDNGFilenamesArrayList = new ArrayList<>();
    /**
     * An additional thread for running tasks that shouldn't block the UI.
     */
    private HandlerThread mBackgroundThread;
    /**
     * Thread behind mImageCapturingHandler, on which both ImageReaders deliver onImageAvailable.
     */
    private HandlerThread mImageCapturingThread;
    /**
     * Started and stopped together with the other two threads.
     */
    private HandlerThread mImageSavingThread;
    /**
     * A {@link Handler} for running tasks in the background.
     */
    /**
     * Handler on which repeating preview requests are run.
     */
    private Handler mBackgroundHandler;
    private Handler mImageCapturingHandler;
    private Handler mImageSavingHandler;
    /**
     * Sensor rotation in degrees, read in setUpCameraOutputs. Used for JPEG and recorder
     * orientation, the dimension swap and touch mapping.
     */
    private int mSensorOrientation;
    /**
     * Posted by triggerAE with a 500 ms delay so the state machine stops waiting in
     * STATE_TRANSIENT. capturePhoto's path and unlockFocus remove it if they happen sooner.
     */
    Runnable triggerAEStateChangeRunnable = new Runnable() {
        @Override
        public void run() {
            mState = STATE_WAITING_PRECAPTURE;
        }
    };

    /**
     * Size chosen in setUpCameraOutputs. The host gets it through updateViewfinderDimensions once
     * a session is configured.
     */
    public Size getPreviewSize() {
        return mPreviewSize;
    }
    /**
     * Lock held while the camera is being opened or closed.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);
    /**
     * Keeps onSurfaceTextureAvailable from opening twice. It is cleared when that callback opens
     * the camera and set again when the texture is destroyed, so each new texture triggers one
     * open.
     */
    boolean canOpenCamera = true;
    /**
     * Save preview texture width and height for after rotate calculations
     */
    private int mPrevTextureWidth, mPrevTextureHeight;
    /**
     * Listener for the main preview texture. It stores the size in mPrevTextureWidth and
     * mPrevTextureHeight, which resetCamera and softResetCamera reuse when they reopen.
     */
    private final TextureView.SurfaceTextureListener mSurfaceTextureListener
            = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            mPrevTextureWidth = width;
            mPrevTextureHeight = height;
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
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }

    };
    /**
     * Listener for the processing viewfinder texture. Only size changes matter here, so the
     * transforms stay in step with the view.
     */
    private final TextureView.SurfaceTextureListener mRenderscriptSurfaceTextureListener
            = new TextureView.SurfaceTextureListener() {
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
    /**
     * Shared extension callback made in onViewCreated on API 31 and up; it forwards throttled
     * realtime values. callAppropriateCaptureMethod skips extension captures that pass this
     * callback, so only capturePhoto's own extension callback reaches the session.
     */
    private CameraExtensionSession.ExtensionCaptureCallback mExtensionCallback = null;
    /**
     * {@link CameraDevice.StateCallback} is called when {@link CameraDevice} changes its state.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice cameraDevice) {

            // This method is called when the camera is opened.  We start camera preview here.
            mCameraOpenCloseLock.release();
            // The open/close permit is already released here, so closeCamera can proceed as soon
            // as the device is stored.
            mCameraDevice = cameraDevice;

            // The active array bounds are the base for crop-region zoom below API 30.
            // Utils.cameraProperties is rebuilt for the newly opened lens before any session reads
            // it.
            originalZoomCropRect = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            Utils.cameraProperties = new CameraProperties(getActivity(), mCameraCharacteristics, mCameraId, defaultPhotoFormat,
                    currentLensFocalLength, isMultiLensSupportedFront, isMultiLensSupportedBack, supportsProcessedViewfinder, mCameraCharacteristicsList);

            // If onPause has already stopped the threads, the handler is null and no session is
            // made.
            if (mBackgroundHandler != null) {
                // The second argument asks for the first pass of the constrained high-speed setup:
                // always in drive mode 2, and in drive mode 1 when Utils says a constrained
                // session should replace normal video.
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

        // Only records the flag in Globals; the device is not closed here.
        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            Globals.cameraWasDisconnectedFlag = Globals.CAMERA_CONNECTED_FLAGS.DISCONNECTED;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            // The open/close permit taken in openCamera is still held when opening fails before onOpened.
            if (mCameraDevice == null) {
                mCameraOpenCloseLock.release();
            }
            // Camera-in-use errors show a message suggesting a restart. Every other code is shown
            // as its number.
            String errorString = error + "";
            if (error == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE || error == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE) {
                errorString = getString(R.string.device_restart_may_be_needed);
            }

            // A device error during a video session shows no dialog; every other error does.
            if (error != CameraDevice.StateCallback.ERROR_CAMERA_DEVICE || !mIsVideoSessionActive)
                Utils.ProShotDialog.newInstance("", "Error opening camera: " + errorString).show(getChildFragmentManager(), "dialog");
            // Recovery posts resetCamera only while the host reports the viewfinder is showing and
            // the background handler still exists.
            if (mBackgroundHandler != null) {
                if ((mCameraMainActivityInterface != null) && mCameraMainActivityInterface.isOnViewfinder()) {
                    //Try to automatically recover from error
                    mBackgroundHandler.post(() -> resetCamera(false, false));

                }
            } else {
                Log.e("ProShot", "background handler is null");
            }
        }

    };
    /**
     * Preview callback. Partial and total results both feed the capture state machine. Total
     * results also become mMostRecentTotalCaptureResult, which the exposure helpers read as the
     * metered values.
     */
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

            if ((((new Date()).getTime() - mTimeAtLastRealtimeValuesUpdate.getTime()) >= 200)) {
                mTimeAtLastRealtimeValuesUpdate = new Date();

                // For a logical multi-camera on API 29 and up, the result names the physical
                // camera in use. Its characteristics are passed as the second set, or null when
                // the id is not in mCameraCharacteristicsList.
                if (Utils.cameraProperties.isLogicalMultiCamera && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                    //Show values from the currently active physical camera, if known
                    String currentPhysicalCamera = result.get(CaptureResult.LOGICAL_MULTI_CAMERA_ACTIVE_PHYSICAL_ID);
                    for (Map.Entry<String, Pair<Integer, Pair<CameraCharacteristics, Boolean>>> cameraCharaceristicToID :
                            mCameraCharacteristicsList.entrySet()) {
                        if (cameraCharaceristicToID.getKey().equals(currentPhysicalCamera)) {
                            mCameraMainActivityInterface.updateRealtimeValues(result, mCameraCharacteristics, cameraCharaceristicToID.getValue().second.first, timeSinceLastOnCaptureCompleted);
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

    public boolean CanStartVideo() {
        return !videoConfigCameraButtonLock;
    }

    public float getLastRequestedZoom() {
        return lastRequestedZoom;
    }

    /**
     * Called by the host around a burst. The flag changes how lockFocus and unlockFocus behave
     * until burstRequestEnded.
     */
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


    /**
     * Runs on the background thread for each partial and total preview result. It is the only
     * place the capture state machine advances from camera feedback. In STATE_PREVIEW it only
     * reports focus; in the wait states it decides when capturePhoto runs or when triggerAE starts
     * a precapture.
     */
    private void processCaptureResultRealTime(CaptureResult result) {
        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);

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
        // Remembers a flash-required AE state only while precapture is pending; any other state
        // clears it on every result.
        if ((mState == STATE_WAITING_NON_PRECAPTURE) || (mState == STATE_WAITING_PRECAPTURE)) {
            aeState = result.get(CaptureResult.CONTROL_AE_STATE);
            if ((aeState != null) && (aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED)) {
                flashRequiredForCapture = true;
            }
        } else {
            flashRequiredForCapture = false;
        }

        switch (mState) {
            // Examples: PASSIVE_SCAN reports FOCUSING and NOT_FOCUSED_LOCKED reports
            // FOCUS_FAILED_LOCKED. Passively focused or locked-focused results, and any result
            // from a lens without autofocus, report FOCUSED.
            case STATE_PREVIEW: {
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
                // No AF state in the result. Lenses with flash, when the user's flash is off,
                // capture at once, as does full manual with flash off. Any other case runs the AE
                // precapture first.
                if (afState2 == null) {
                    if (Utils.cameraProperties.flashSupported && !isUserSettingFlashOrAuto()) {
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
                    // Focus has settled, whether locked or passive. Capture goes ahead when AE
                    // gives no state, in full manual without flash, when AE has converged without
                    // preview flash, when AE is locked with flash, or when flash is required but
                    // the preview flash is off. Any other AE state starts triggerAE.
                    Integer flashState2 = result.get(CaptureResult.CONTROL_AE_STATE);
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
                    // AF is idle or passively unfocused. In continuous-picture mode focus is
                    // reset, otherwise it is unlocked. unlockFocus sets STATE_PREVIEW itself, so
                    // the assignment after it decides the state the next result sees.
                    mState = STATE_PREVIEW;

                    if (mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE) == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE) {
                        try {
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

                // Leaves for STATE_WAITING_NON_PRECAPTURE once AE is converged, locked, in
                // precapture, needs flash or gives no state, or at once in full manual.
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
                // AF must have settled, INACTIVE included, unless the lens has no autofocus. AE
                // must then also have settled before the photo is taken.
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
                        mState = STATE_PICTURE_TAKEN;
                        // Removing the timeout stops the delayed runnable from later putting the
                        // machine back into STATE_WAITING_PRECAPTURE after the capture.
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
    /**
     * Orientation hint last given to the recorder by setUpMediaRecorder.
     */
    int mediaRecorderOrientation = 0;
    /**
     * alertMediaScanner resets it before each scan, and the main scan's completion callback sets
     * it, which runs on another thread.
     */
    volatile boolean hasMediaScannerFinished = false;
    /**
     * Set when the delayed camera roll reload in alertMediaScanner runs.
     */
    volatile boolean skipNotifyChange = false;

    /**
     * Set when notifyChange throws while the fragment is paused. onResume then sends the
     * notification for uriToNotifyOnReturn once and clears both fields.
     */
    boolean shouldNotifyURIChangeOnReturn = false;
    Uri uriToNotifyOnReturn = null;

    /**
     * Runs on mImageCapturingHandler for both readers. Each callback takes one image and queues it
     * with its reader's format under the list lock, then calls saveImage. A reader allows at most
     * the maxImages set in setUpCameraOutputs to be held at once: 6 for stills, 4 for RAW.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            Log.e("ProShot", "image available");
            try {
                synchronized (mImagesArrayList) {
                    mImagesArrayList.add(reader.acquireNextImage());
                    mImagesFormatArrayList.add(reader.getImageFormat());
                }
                saveImage();
            } catch (Exception ex) {
                Utils.ProShotDialog.newInstance("", getString(R.string.camera_error) + "\n0xA050\n" + ex.getMessage()).show(getChildFragmentManager(), "dialog");
                ex.printStackTrace();
            }

        }

    };


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the main texture is looked up from the layout; the processing texture view is added
        // in code by addTextureViewForRenderscriptSurface.
        mTextureView = view.findViewById(R.id.texture);


        // The extension callback type exists from API 31, so on older devices mExtensionCallback
        // stays null.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            this.mExtensionCallback = new CameraExtensionSession.ExtensionCaptureCallback() {

                @Override
                public void onCaptureStarted(@NonNull CameraExtensionSession session, @NonNull CaptureRequest request, long timestamp) {
                    super.onCaptureStarted(session, request, timestamp);
                    // Same throttling as onCaptureCompleted. Extension sessions give no capture
                    // result here, so null is passed.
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

    /**
     * Both attach overloads store the same reference, so the host binds on old and new platform
     * levels. A host without the interface fails at once with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    /**
     * The persistent video surface lives across sessions and recorder resets, so it is released
     * only here or when a new one replaces it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (persistentVideoSurface != null)
            persistentVideoSurface.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks that check mCameraMainActivityInterface for null skip their UI work after this
        // point.
        mCameraMainActivityInterface = null;

        mMostRecentTotalCaptureResult = null;
    }

    /**
     * Threads start first, because openCamera hands mBackgroundHandler to
     * CameraManager.openCamera. A deferred notifyChange is then sent if one is pending. Finally
     * the camera opens now if the texture exists, or later through onSurfaceTextureAvailable.
     */
    @Override
    public void onResume() {
        systemOnPauseCalled = false;

        startBackgroundThreads();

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

        // onResume opens the camera directly here and does not clear canOpenCamera.
        if (mTextureView.isAvailable()) {
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Lets the media scanner callbacks know they should defer notifyChange until onResume.
        systemOnPauseCalled = true;
        // The camera is closed while the handlers still exist; stopBackgroundThreads then waits
        // for each thread to end.
        closeCamera();
        stopBackgroundThreads();
        super.onPause();
    }

    /**
     * Acts only in torch mode. It sends the preview with FLASH_MODE_OFF, and the builder keeps
     * that value until setFlash sets it again. Throws if the session or builder is missing.
     */
    public void onSoftPause() throws Exception {
        if (Utils.getCameraModeSettings(Globals.currentCameraMode).flashValue == Utils.FLASH_STATES.FLASH_TORCH.getValue()) {
            mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            callAppropriateRepeatingMethod(mPreviewRequestBuilder.build(), mBackgroundHandler);
        }
    }

    /**
     * Starts the background threads and their {@link Handler}s.
     */
    private void startBackgroundThreads() {
        // Each call makes three new threads with their own loopers. onResume and onPause pair
        // these calls.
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
        // quitSafely lets messages that are already due run before the looper exits, and join
        // waits for that. The background fields are set to null only when join succeeds; the other
        // two are set to null in any case.
        if (mBackgroundThread != null) {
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
        // Example: code 0 on a back camera with sensor 90 gives (270+90+360)%360 = 0, and code 8
        // gives (90+90+360)%360 = 180. Other codes use the sensor orientation alone. A front
        // camera negates the base, so code 0 with sensor 270 gives (-270+270+360)%360 = 0.
        if (mCameraMainActivityInterface != null)
            baseRotation = mCameraMainActivityInterface.getOrientation() == 0 ? 270 : (mCameraMainActivityInterface.getOrientation() == 8 ? 90 : 0);
        if (Utils.cameraProperties.isFrontCamera)
            baseRotation = -baseRotation;
        return (baseRotation + mSensorOrientation + 360) % 360;
    }

    /**
     * Returns the position of an id in Utils.getCompatibleLensIds for defaultPhotoFormat, which is
     * the list Globals.currentLensIndex counts in. An unknown id maps to 0.
     */
    private int lensIdToLensIndex(String lensID) {
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        ArrayList<String> idsForLenses = Utils.getCompatibleLensIds(manager, defaultPhotoFormat, true);
        for (int i = 0; i < idsForLenses.size(); i++) {
            if (idsForLenses.get(i).equals(lensID))
                return i;
        }
        return 0;
    }


    /**
     * Loads aspect ratio, light painting mode, reduced quality etc. settings
     * according to current drive mode and finds a suitable camera lens for current settings.
     * When the selected lens index can't be used, tries once again with the first lens.
     */
    private void setUpCameraOutputs(int width, int height) {
        // Fills mIsVideoSessionActive, defaultPhotoFormat, mImageReader, mImageReaderRAW,
        // mVideoSize, mPreviewSize, the processed viewfinder size, mSensorOrientation and
        // mCameraId. Errors are shown as dialogs with a code, and the fields set before the error
        // are kept.
        Activity activity = getActivity();
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // Drive modes 1 and 2, and drive mode 4 with timelapse output 1, make this a video
        // session.
        if(Globals.currentDriveMode == 1
                || Globals.currentDriveMode == 2
                || (Globals.currentDriveMode == 4 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1))  {
            //VIDEO or SLOWMOTION mode; OR TIME LAPSE VIDEO MODE
            mIsVideoSessionActive = true;
        } else {
            mIsVideoSessionActive = false;
        }
        // Resolution starts from the user's reduced-mode setting. HIGH is then forced for format
        // modes above 1 in photo or photo timelapse, for extension sessions and for every video
        // session. Light painting follows its own resolution setting, and other cases keep the
        // user's value.
        Globals.IMAGE_RESOLUTION_STATE reqStateOfResolution = Globals.IMAGE_RESOLUTION_STATE.values()[Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_RESOLUTION_REDUCED_MODE")];
        if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE") > 1
                && (Globals.currentDriveMode == 0 || (Globals.currentDriveMode == 4 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 0))) {
            reqStateOfResolution = Globals.IMAGE_RESOLUTION_STATE.HIGH;
        } else if (Globals.useExtensionSession) {
            reqStateOfResolution = Globals.IMAGE_RESOLUTION_STATE.HIGH;
        } else if (Globals.currentDriveMode == 4 && mIsVideoSessionActive) {
            //Time lapse video session
            reqStateOfResolution = Globals.IMAGE_RESOLUTION_STATE.HIGH;
        } else {
            if(mIsVideoSessionActive) {
                //HIGH for normal and high speed video
                reqStateOfResolution = Globals.IMAGE_RESOLUTION_STATE.HIGH;
            } else if(Globals.currentDriveMode == 3) {
                //Light painting resolution follows the user's light painting setting
                if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE") == 2) {
                    reqStateOfResolution = Globals.IMAGE_RESOLUTION_STATE.HIGH;
                } else if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE") == 1) {
                    reqStateOfResolution = Globals.IMAGE_RESOLUTION_STATE.OPTIMIZED_HIGH;
                } else {
                    reqStateOfResolution = Globals.IMAGE_RESOLUTION_STATE.LOW;
                }
            }
        }

        //Correct preferred camera side when it's impossible to use it due to device lacking either front or rear camera
        if(Globals.preferredCameraSide == CameraCharacteristics.LENS_FACING_FRONT && !Utils.deviceHasFrontCamera(manager)) {
            Globals.preferredCameraSide = CameraCharacteristics.LENS_FACING_BACK;
        } else if(Globals.preferredCameraSide == CameraCharacteristics.LENS_FACING_BACK && !Utils.deviceHasRearCamera(manager)) {
            Globals.preferredCameraSide = CameraCharacteristics.LENS_FACING_FRONT;
        }

        try {
            // Counts cameras on the preferred side; an index at or past that count goes back to 0.
            // Example: 3 back cameras and index 3 gives 0.
            int totalCamerasAvailable = 0;
            for(Object cameraId : Utils.getAllCameraIds(manager, true)) {
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics((String) cameraId);
                Integer integerFacingSide = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if(integerFacingSide == null)
                    continue;
                int currentFacingSide = integerFacingSide;
                if (currentFacingSide != Globals.preferredCameraSide) {
                    continue;
                }
                totalCamerasAvailable++;
            }

            if (Globals.currentLensIndex >= totalCamerasAvailable) {
                Globals.currentLensIndex = 0;
            }

            // Format modes 1 and 4 probe HEIC; other modes probe JPEG and then YUV_420_888. The
            // format with the strictly largest single size on any compatible lens wins, so a tie
            // keeps the format probed first.
            int imageFormat = Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE");
            int[] imageFormatsToCheck = new int[] {ImageFormat.JPEG, ImageFormat.YUV_420_888};
            if (imageFormat == 1 || imageFormat == 4) {
                imageFormatsToCheck = new int[] {ImageFormat.HEIC};
            }

            Size biggestPhotoSize = new Size(0, 0);
            for(int currentCheckedImageFormat : imageFormatsToCheck) {
                for(String currentLensID : Utils.getCompatibleLensIds(manager, currentCheckedImageFormat, true)) {
                    StreamConfigurationMap map = manager.getCameraCharacteristics(currentLensID).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (map == null)
                        continue;

                    List<Size> all = Utils.getOutputSizes(map, currentCheckedImageFormat);
                    if(all.size() == 0) {
                        continue;
                    }
                    all.sort(new Utils.CompareSizesByArea());
                    Collections.reverse(all);

                    Size biggestOnCurrentLens = Collections.max(Utils.getOutputSizes(map, currentCheckedImageFormat)
                            , new Utils.CompareSizesByArea());
                    if (biggestOnCurrentLens.getWidth() * biggestOnCurrentLens.getHeight() > biggestPhotoSize.getWidth() * biggestPhotoSize.getHeight()) {
                        biggestPhotoSize = biggestOnCurrentLens;
                        defaultPhotoFormat = currentCheckedImageFormat;
                    }
                }
            }

            if (!Globals.userPrefs.getUserPrefsBoolean("HAS_SET_ASPECT_RATIO_FIRST_RUN")) {
                //Let's find optimal default aspect ratio the very first app run
                Globals.userPrefs.setUserPrefsBoolean("HAS_SET_ASPECT_RATIO_FIRST_RUN", true);
                // Runs on the first run only. A 4000x3000 sensor has ratio 1.33, below 1.5, so it
                // stores aspect ratio setting 2; a 4000x2250 sensor has 1.78 and stores 1.
                if (((float) biggestPhotoSize.getWidth()) / biggestPhotoSize.getHeight() < 1.5f) {
                    Globals.userPrefs.setUserPrefsInt("SELECTED_ASPECT_RATIO", 2);
                } else {
                    Globals.userPrefs.setUserPrefsInt("SELECTED_ASPECT_RATIO", 1);
                }
            }

            // Walks the compatible lenses for the chosen format. Entries with no stream map are
            // skipped before they are counted, so they never match an index.
            ArrayList<String> compatibleLensIds = Utils.getCompatibleLensIds(manager, defaultPhotoFormat, true);
            int defaultLensIndex = 0;
            for (String currentLensID : compatibleLensIds) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(currentLensID);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null)
                    continue;

                // No lens selected yet: pick the wide lens (23-35 mm equivalent) with the highest resolution
                if(Globals.currentLensIndex == -1) {
                    // Index -1, set by resetCamera when switching sides, picks the main lens. The
                    // candidates are compatible lenses whose first focal length converts to 23-35
                    // mm, and the one with the largest output in defaultPhotoFormat wins. Its
                    // index is stored, and for this pass its characteristics, map and id replace
                    // the loop values.
                    List<String> totalCameraList = Arrays.asList(manager.getCameraIdList());
                    ArrayList<String> filteredCameraIdsList = new ArrayList<>(totalCameraList);
                    ArrayList<String> onlyWideAheadCameraLensList = new ArrayList<>();
                    for(String lensId : compatibleLensIds) {
                        if(!filteredCameraIdsList.contains(lensId))
                            continue;
                        CameraCharacteristics characteristicsOfThisCamera = manager.getCameraCharacteristics(lensId);
                        if(characteristicsOfThisCamera.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS) == null)
                            continue;
                        if(characteristicsOfThisCamera.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS).length <= 0)
                            continue;
                        float[] focalLengthArrayOfThisCamera = characteristicsOfThisCamera.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                        if(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE == null)
                            continue;
                        SizeF physicalSize = characteristicsOfThisCamera.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                        int focalLength35mm = Utils.focalLengthTo35mm(focalLengthArrayOfThisCamera[0], physicalSize);
                        if(focalLength35mm >= 23 && focalLength35mm <= 35) {
                            onlyWideAheadCameraLensList.add(lensId);
                        }
                    }

                    //Let's calculate which one output the biggest resolution and mark it as main lens
                    Size currentBiggestImageSize = new Size(0, 0);
                    for(String lensId : onlyWideAheadCameraLensList) {
                        CameraCharacteristics characteristicsOfThisCamera = manager.getCameraCharacteristics(lensId);
                        Size biggestImageSizeOnThisLens = Utils.getMaxImageOutputResolution(characteristicsOfThisCamera, defaultPhotoFormat);
                        if(Utils.getTotalSize(biggestImageSizeOnThisLens) > Utils.getTotalSize(currentBiggestImageSize)){
                            Globals.currentLensIndex = lensIdToLensIndex(lensId);
                            map = characteristicsOfThisCamera.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                            characteristics = characteristicsOfThisCamera;
                            //Correct camera id
                            currentLensID = lensId;
                            currentBiggestImageSize = biggestImageSizeOnThisLens;
                        }
                    }
                }
                // When no wide lens qualifies, the first compatible lens is used.
                if(Globals.currentLensIndex == -1) {
                    Globals.currentLensIndex = 0;
                }
                // defaultLensIndex counts the entries skipped so far, so the loop configures the
                // entry at Globals.currentLensIndex. Example: index 2 skips two entries and
                // configures the third. An index past the list end resets to 0 and restarts the
                // whole setup.
                if(defaultLensIndex < Globals.currentLensIndex) {
                    defaultLensIndex++;
                    if (Globals.currentLensIndex >= compatibleLensIds.size()) {
                        Globals.currentLensIndex = 0;
                        setUpCameraOutputs(width, height);
                        return;
                    }
                    continue;
                }

                //Let's also store current focal length for future usage
                currentLensFocalLength = 0;
                // Only the first listed focal length is converted, using the sensor's physical
                // size.
                if(characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS) != null
                        && characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS).length > 0) {
                    float[] focalLengthArray = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                    if(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE != null) {
                        SizeF s = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                        currentLensFocalLength = Utils.focalLengthTo35mm(focalLengthArray[0], s);
                    }
                }

                // Video sessions choose from MediaRecorder sizes, light painting from JPEG sizes
                // and photos from defaultPhotoFormat sizes. A lens with no JPEG size list restarts
                // the setup at index 0.
                List<Size> outputSizes;
                if(Globals.currentDriveMode == 4 && mIsVideoSessionActive) {
                    outputSizes = Arrays.asList(map.getOutputSizes(MediaRecorder.class));
                } else if(mIsVideoSessionActive) {
                    //NORMAL SPEED or SLOWMOTION video mode
                    outputSizes = Arrays.asList(map.getOutputSizes(MediaRecorder.class));
                } else if(Globals.currentDriveMode == 3) {
                    Size[] supportedSizes = map.getOutputSizes(ImageFormat.JPEG);
                    if(supportedSizes == null) {
                        Globals.currentLensIndex = 0;
                        setUpCameraOutputs(width, height);
                        return;
                    }
                    outputSizes = Arrays.asList(supportedSizes);
                } else {
                    Size[] supportedSizes;
                    supportedSizes = Utils.getOutputSizes(map, defaultPhotoFormat).toArray(new Size[0]);

                    if(supportedSizes == null) {
                        Globals.currentLensIndex = 0;
                        setUpCameraOutputs(width, height);
                        return;
                    }
                    outputSizes = Arrays.asList(supportedSizes);
                }

                // With an extension session on API 31 and up, the candidate sizes come from the
                // extension characteristics for Globals.extensionSessionType. Failures are only
                // printed, leaving the regular sizes in place.
                if(Globals.useExtensionSession && !Globals.useExtensionSessionHackForTesting) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        try {
                            CameraExtensionCharacteristics characteristics2 = manager.getCameraExtensionCharacteristics(currentLensID);
                            outputSizes = characteristics2.getExtensionSupportedSizes(Globals.extensionSessionType, defaultPhotoFormat);
                            characteristics2.getExtensionSupportedSizes(Globals.extensionSessionType, ImageFormat.YUV_420_888);
                            //If they don't support JPEG we use YUV_420_888 instead
                            if(characteristics2.getExtensionSupportedSizes(Globals.extensionSessionType, ImageFormat.JPEG).isEmpty()) {
                                defaultPhotoFormat = ImageFormat.YUV_420_888;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Sorted by area, largest first, for findIdealOutputSize. largestOutputSize always
                // comes from the regular map for defaultPhotoFormat.
                outputSizes.sort(new Utils.CompareSizesByArea());
                Collections.reverse(outputSizes);
                Size largestOutputSize = Collections.max(Utils.getOutputSizes(map, defaultPhotoFormat), new Utils.CompareSizesByArea());

                // Video sessions force 1.78 and use the selected video resolution as the largest
                // size. Aspect ratio setting 0 picks 1.33 or 1.78, whichever ideal size has more
                // pixels, with a tie going to 1.78. Setting 3 uses the largest output's own ratio,
                // for example 4032x3024 gives 1.33.
                float aspectRatioToUse = Utils.getCurrentAspectRatio(mIsVideoSessionActive);
                if (Globals.currentDriveMode == 4 && mIsVideoSessionActive) {
                    //Time lapse video: force 16:9 and use the time lapse video resolution as the largest size
                    largestOutputSize = Utils.getTimelapseVideoResolution();
                    aspectRatioToUse = 1.78f;
                } else if(mIsVideoSessionActive) {
                    //VIDEO or SLOWMOTION recording is active
                    largestOutputSize = Utils.getVideoResolution();
                    aspectRatioToUse = 1.78f;
                } else if (Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO") == 0 && (Globals.currentDriveMode != 2 && Globals.currentDriveMode != 1)) {
                    //Get the best aspect ratio user can get and temporary store it to aspectRatioToUse
                    Size idealSizeWithoutWhatsApp = Utils.findIdealOutputSize(outputSizes, largestOutputSize, 1.33f, reqStateOfResolution);
                    Size idealSizeForWhatsApp = Utils.findIdealOutputSize(outputSizes, largestOutputSize, 1.78f, reqStateOfResolution);
                    // Example: 4000x3000 (12 MP) at 4:3 against 4000x2250 (9 MP) at 16:9 picks
                    // 1.33.
                    aspectRatioToUse = idealSizeWithoutWhatsApp.getWidth() * idealSizeWithoutWhatsApp.getHeight() > idealSizeForWhatsApp.getWidth() * idealSizeForWhatsApp.getHeight() ? 1.33f : 1.78f;
                } else if(Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO") == 3 && (Globals.currentDriveMode != 2 && Globals.currentDriveMode != 1)) {
                    aspectRatioToUse = (float) largestOutputSize.getWidth() / largestOutputSize.getHeight();
                }

                //Image reader for captured photos
                Size imageReaderSize = Utils.findIdealOutputSize(outputSizes, largestOutputSize, aspectRatioToUse, reqStateOfResolution);
                // mVideoSize takes the image reader size. setUpMediaRecorder and the high-speed
                // fps lookup read it, and it caps the preview width.
                mVideoSize = imageReaderSize;
                // The listener runs on the capturing handler, away from the session callbacks.
                mImageReader = ImageReader.newInstance(imageReaderSize.getWidth(),
                        imageReaderSize.getHeight(), defaultPhotoFormat, 6);
                mImageReader.setOnImageAvailableListener(
                        mOnImageAvailableListener, mImageCapturingHandler);

                //Creating second image reader instance that is capable of capturing RAW images
                if ((Utils.supportsRAW(characteristics) || Globals.userPrefs.getUserPrefsBoolean("RAW_HACK"))) {
                    // RAW formats are probed in the order RAW_SENSOR, RAW12, RAW10, RAW_PRIVATE;
                    // the first non-null list wins and its largest size is used. The RAW_HACK
                    // preference makes this attempt even when Utils.supportsRAW says no.
                    Size[] rawSizes;
                    int rawFormat = ImageFormat.RAW_SENSOR;
                    rawSizes = map.getOutputSizes(ImageFormat.RAW_SENSOR);
                    //Check for alternative raw formats if we got nothing
                    if (rawSizes == null) {
                        rawFormat = ImageFormat.RAW12;
                        rawSizes = map.getOutputSizes(ImageFormat.RAW12);
                    }
                    if (rawSizes == null) {
                        rawFormat = ImageFormat.RAW10;
                        rawSizes = map.getOutputSizes(ImageFormat.RAW10);
                    }
                    if (rawSizes == null) {
                        rawFormat = ImageFormat.RAW_PRIVATE;
                        rawSizes = map.getOutputSizes(ImageFormat.RAW_PRIVATE);
                    }

                    if (rawSizes == null || rawSizes.length <= 0) {
                        mImageReaderRAW = null;
                    } else {
                        Size largestRawOutputSize = Collections.max(Arrays.asList(rawSizes), new Utils.CompareSizesByArea());
                        if(largestRawOutputSize != null) {
                            mImageReaderRAW = ImageReader.newInstance(largestRawOutputSize.getWidth(),
                                    largestRawOutputSize.getHeight(), rawFormat, 4);
                            mImageReaderRAW.setOnImageAvailableListener(
                                    mOnImageAvailableListener, mImageCapturingHandler);
                        } else {
                            mImageReaderRAW = null;
                        }
                    }
                }

                    // The processed viewfinder needs YUV_420_888 output and no constrained
                    // high-speed session.
                    Size[] processedViewfinderYUVSizes = map.getOutputSizes(ImageFormat.YUV_420_888);
                    if(processedViewfinderYUVSizes == null || processedViewfinderYUVSizes.length == 0  || shouldUseConstrainedHighSpeedCaptureSession())
                        supportsProcessedViewfinder = false;
                    else {
                        supportsProcessedViewfinder = true;

                        // Sorted by area, smallest first, so the first size at or above the
                        // threshold is the smallest one that qualifies.
                        List<Size> getSupportedYUV_420_888_Sizes = Arrays.asList(processedViewfinderYUVSizes);
                        getSupportedYUV_420_888_Sizes.sort(new Utils.CompareSizesByArea());
                        Size smallestProcessedViewfinderSize = getSupportedYUV_420_888_Sizes.get(0) ;
                        Size idealProcessedViewfinderSize;
                        ArrayList<Size> listOfSpecificRatioSizes = new ArrayList<>();
                        for(Size size : getSupportedYUV_420_888_Sizes) {
                            if(Utils.doAspectRatiosMatch(size, aspectRatioToUse)) {
                                listOfSpecificRatioSizes.add(size);
                            }
                        }
                        // Default threshold is 1280*540 = 691,200 pixels. Light painting raises it
                        // to 2,500,000, 7,500,000 or the largest matching size for resolution
                        // modes 0, 1 and 2.
                        int minimumResolution = 1280 * 540;
                        if(Globals.currentDriveMode == 3) {
                            int lpResolutionMode = Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE");
                            if(lpResolutionMode == 0) {
                                minimumResolution = 2500000;
                            } else if(lpResolutionMode == 1) {
                                minimumResolution = 2500 * 3000;
                            } else if(lpResolutionMode == 2) {
                                minimumResolution = Utils.getTotalSize(listOfSpecificRatioSizes.get(listOfSpecificRatioSizes.size() - 1));
                            }
                        }

                        ArrayList<Size> listOfPreferredResolutions = new ArrayList<>();
                        for(Size size : listOfSpecificRatioSizes) {
                            if(size.getWidth() * size.getHeight() >= minimumResolution) {
                                listOfPreferredResolutions.add(size);
                            }
                        }
                        // Fallback order: the smallest matching size at or above the threshold;
                        // then the smallest matching size of at least 691,200 pixels; then the
                        // smallest matching size; then the smallest YUV size of any ratio.
                        if(listOfPreferredResolutions.size() > 0) {
                            idealProcessedViewfinderSize = listOfPreferredResolutions.get(0);
                        } else if(listOfSpecificRatioSizes.size() > 0) {
                            for(Size size : listOfSpecificRatioSizes) {
                                if(size.getWidth() * size.getHeight() >= 1280 * 540) {
                                    listOfPreferredResolutions.add(size);
                                }
                            }
                            if(listOfPreferredResolutions.size() > 0) {
                                idealProcessedViewfinderSize = listOfPreferredResolutions.get(0);
                            } else {
                                idealProcessedViewfinderSize = listOfSpecificRatioSizes.get(0);
                            }
                        } else {
                            idealProcessedViewfinderSize = smallestProcessedViewfinderSize;
                        }
                            sizeOfViewForFramesProcessing = new Size(idealProcessedViewfinderSize.getWidth(), idealProcessedViewfinderSize.getHeight());
                    }
                    // Utils.cameraProperties may still describe the previous lens here. onOpened
                    // rebuilds it from supportsProcessedViewfinder.
                    if(Utils.cameraProperties != null) {
                        Utils.cameraProperties.isProcessedViewfinderSupported = supportsProcessedViewfinder;
                    }


                //Find out if we need to swap dimension to get the preview size relative to sensor
                //coordinate.
                //noinspection ConstantConditions
                mSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                // Swaps when sensor and screen axes differ: a 90 or 270 sensor with codes other
                // than 0 and 8, or a 0 or 180 sensor with codes 0 and 8. Example: a 1080 by 2340
                // texture is then compared as 2340 by 1080 in sensor terms.
                boolean swappedDimensions = false;

                int screenOrientation = mCameraMainActivityInterface.getOrientation();
                if(screenOrientation != 0 && screenOrientation != 8) {
                    if(mSensorOrientation == 90 || mSensorOrientation == 270) {
                        swappedDimensions = true;
                    }
                } else {
                    if(mSensorOrientation == 0 || mSensorOrientation == 180) {
                        swappedDimensions = true;
                    }
                }

                Point displaySize = new Point();
                activity.getWindowManager().getDefaultDisplay().getRealSize(displaySize);
                int rotatedPreviewWidth = width;
                int rotatedPreviewHeight = height;

                if (swappedDimensions) {
                    rotatedPreviewWidth = height;
                    rotatedPreviewHeight = width;
                }

                // High-speed video previews at exactly mVideoSize.
                if(mIsVideoSessionActive && Utils.isHighSpeedVideoSelected(mCameraCharacteristics)) {
                    mPreviewSize = mVideoSize;
                } else {
                    // Picks from SurfaceTexture sizes within 3000 by 1800, guided by the image
                    // reader size. Extension sessions pick from the extension sizes instead. Last,
                    // the preview may not be wider than mVideoSize.
                    mPreviewSize = Utils.chooseOptimalSizeForCameraPreviewResolution(map.getOutputSizes(SurfaceTexture.class),
                            rotatedPreviewWidth, rotatedPreviewHeight, 3000,
                            1800, imageReaderSize);
                    Size alternativePreviewSize = Utils.chooseOptimalSizeForCameraPreviewResolution(map.getOutputSizes(SurfaceTexture.class),
                            rotatedPreviewWidth, rotatedPreviewHeight, 3000,
                            1800, imageReaderSize);
                    if (mPreviewSize.getWidth() * mPreviewSize.getHeight() > alternativePreviewSize.getWidth() * alternativePreviewSize.getHeight()) {
                        mPreviewSize = alternativePreviewSize;
                    }
                    if (Globals.useExtensionSession && !Globals.useExtensionSessionHackForTesting) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            CameraExtensionCharacteristics extensionCharacteristics2 = manager.getCameraExtensionCharacteristics(currentLensID);
                            mPreviewSize = Utils.chooseOptimalSizeForCameraPreviewResolution((extensionCharacteristics2.getExtensionSupportedSizes(Globals.extensionSessionType, defaultPhotoFormat)).toArray(new Size[0]),
                                    rotatedPreviewWidth, rotatedPreviewHeight, 3000,
                                    1800, imageReaderSize);
                        }
                    }
                    // Example: a 1920x1080 reader with a 2560x1440 preview gives a 1920x1080
                    // preview.
                    if (mVideoSize.getWidth() < mPreviewSize.getWidth()) {
                        mPreviewSize = mVideoSize;
                    }
                }

                // The first lens that reaches this point is used; returning ends the loop.
                mCameraId = currentLensID;
                Log.e("cameraID:",""+ mCameraId);
                return;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
            // Each catch shows its own code: access errors 0xA022, null pointers 0xA000, anything
            // else 0xA023.
            Utils.ProShotDialog dialog = Utils.ProShotDialog.newInstance("", getString(R.string.camera_error) + "\n0xA022\n" + e.getMessage());
            dialog.show(getChildFragmentManager(), "dialog");
        } catch (NullPointerException e) {
            Utils.ProShotDialog dialog = Utils.ProShotDialog.newInstance("", getString(R.string.camera_error) + "\n0xA000\n" + e.getMessage());
            dialog.show(getChildFragmentManager(), "dialog");
        } catch (Exception e) {
            e.printStackTrace();
            Utils.ProShotDialog dialog = Utils.ProShotDialog.newInstance("", getString(R.string.camera_error) + "\n0xA023\n" + e.getMessage());
            dialog.show(getChildFragmentManager(), "dialog");
        }
    }


    /**
     * Opens the camera specified by {@link #mCameraId}.
     */
    @SuppressLint("MissingPermission")
    private void openCamera(int width, int height) {
        // Order: cache the characteristics of every camera, count lenses per side, choose outputs
        // and the transform, take the open/close permit (waiting up to 2.5 s), then open
        // asynchronously. onOpened or onError gives the permit back.
        final Activity activity = getActivity();

        if (null != activity && !activity.isFinishing()) {
            CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            isMultiLensSupportedFront = false;
            isMultiLensSupportedBack = false;

            ArrayList<String> physicalCameraIds = new ArrayList<>();
            // Each id's 35 mm focal length and characteristics go into mCameraCharacteristicsList.
            // On API 30 and up the physical ids of logical multi-cameras are also collected once
            // each.
            for (String cameraId : Utils.getAllCameraIds(manager, false))
            {
                CameraCharacteristics lCameraCharacteristics = manager.getCameraCharacteristics(cameraId);
                int lensEquivalent = Utils.getFocalLengthFrom(lCameraCharacteristics);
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

                mCameraCharacteristicsList.put(cameraId, new Pair<>(lensEquivalent,new Pair<>(lCameraCharacteristics, false)));
            }

            int numOfFrontFacingLensesBeforePhysical = 0;
            int numOfBackFacingLensesBeforePhysical = 0;

            // Counts, per side, the lenses whose stream map supports any of imageFormats. More
            // than one sets the multi-lens flag; for example, two back cameras with JPEG set
            // isMultiLensSupportedBack.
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


            // Chooses mCameraId and the readers before the permit is taken, so a failure here
            // still happens before any device is opened.
            setUpCameraOutputs(width, height);
            configureTransform(width, height);
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }

            // Read after setUpCameraOutputs has chosen mCameraId. onOpened and the session setup
            // use these characteristics.
            mCameraCharacteristics = manager.getCameraCharacteristics(mCameraId);

            if (Build.VERSION.SDK_INT >=31) {
                try {
                    mCameraExtensionCharacteristics = manager.getCameraExtensionCharacteristics(mCameraId);
                }
                catch (Exception e)
                {

                }
            }


            // A new recorder for each open; closeCamera releases the previous one.
            mMediaRecorder = new MediaRecorder();


            // Device callbacks arrive on mBackgroundHandler.
            manager.openCamera(mCameraId, mStateCallback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();

            // Access errors clear USE_FULL_LENS_LIST_HACK before offering a restart. A
            // SecurityException shows a permission message instead, and any other failure, a
            // permit timeout included, offers a restart.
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

    /**
     * Ok relaunches the app's launch activity as a new task and ends the process with exit(0).
     * Cancel leaves the app as it is.
     */
    private void promptUserToRestartApp()
    {
        Utils.ProShotDialogWithConfirmationCallback proShotDialog = Utils.ProShotDialogWithConfirmationCallback.newInstance("", "Can't connect to camera. Press Ok to restart.", true, new Utils.ProShotDialogWithConfirmationCallback.IProShotDialogButtonCallback() {
            @Override
            public void onPositiveClick() {
                Activity activity = getActivity();
                if (null != activity) {
                    Intent mStartActivity = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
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
        // Timelapse and video stop first, because they use the recorder and session. A prepared
        // but unused video file is deleted, and queued image state is dropped. Then the permit is
        // taken and the session, device, readers and recorder are closed in that order. The
        // finally block releases the permit.
        try {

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

            // Pending images are dropped without being saved, and the counters start again from 0
            // for the next camera.
            numJPEGProcessing = 0;
            numRAWProcessing = 0;
            synchronized (mImagesArrayList) {
                mImagesArrayList.clear();
                mImagesCaptureResultArrayList.clear();
                mImagesFormatArrayList.clear();
                mJpegFilenamesArrayList.clear();
                mDNGFilenamesArrayList.clear();
            }

            // Blocks until any open in progress has reached onOpened or onError.
            mCameraOpenCloseLock.acquire();
            if (null != mCaptureSession) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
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
            // An interrupt while waiting for the permit is rethrown as a RuntimeException; the
            // finally block still runs first.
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
     * Like onPause without setting systemOnPauseCalled: the host unloads its camera UI, then the
     * camera and threads stop.
     */
    public void killCamera()
    {
        if (mCameraMainActivityInterface != null) {
            mCameraMainActivityInterface.cameraUnloaded();
        }
        this.closeCamera();
        stopBackgroundThreads();
    }

    /**
     * Stops timelapse or recording, adjusts the lens choice, then on the background thread stops
     * the repeating request. A second posted task closes and reopens the camera at the saved
     * texture size. Posting twice makes the reopen run after anything already queued. When no
     * session exists, nothing is reopened.
     */
    public void resetCamera(boolean changeCamera, boolean nextLens)
    {
        // Set here and cleared only when a new regular session finishes onConfigured.
        Globals.renderscriptViewfinderLock = true;

        if (mIsTimelapseRunning)
        {
            startStopTimelapse(false, false);
        }
        else if (mIsRecordingVideo)
        {
            startStopVideo(true, false);
        }

        // Switching sides resets zoom to 1 and the lens index to -1, so setUpCameraOutputs picks
        // the main wide lens on the new side.
        if (changeCamera)
        {
            Globals.currentZoom = 1.0f;
            lastRequestedZoom = 1.0f;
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
        // setUpCameraOutputs sends an index past the last lens back to 0, so stepping cycles
        // through the lenses.
        if (nextLens)
        {
            Globals.currentLensIndex ++;
        }

        if (mCameraMainActivityInterface != null) {
            mCameraMainActivityInterface.cameraUnloaded();
        }
        if (mBackgroundHandler != null) {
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
                        openCamera(mPrevTextureWidth, mPrevTextureHeight);
                    });
                }
            }
        });
        }
    }

    /**
     * Rebuilds the session without closing the device, using the saved texture size. Extension
     * sessions get a full reset instead, and any drive mode other than photo also turns extension
     * sessions off first.
     */
    public void softResetCamera()
    {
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

            // A video file prepared but never recorded into is deleted, because setUpMediaRecorder
            // makes a new one.
            if (mIsVideoSessionActive && !hasVideoRecordingStarted) {
                if (mVideoDocumentFile != null) {
                    try {
                        mVideoDocumentFile.delete();
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }

            }

            // Unlike resetCamera there is no null check on the handler here, so this needs the
            // background thread running.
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

                // Posted again so the setup runs after the stop request. softReset true makes
                // onConfigured call cameraLoaded once more.
                mBackgroundHandler.post(() -> {
                    setUpCameraOutputs(mPrevTextureWidth, mPrevTextureHeight);
                    createCameraPreviewSession(true, (Globals.currentDriveMode == 2 || Globals.currentDriveMode == 1 && Utils.shouldUseConstrainedSessionInsteadOfVideo(mCameraCharacteristics)));
                });
            });
        }
    }

    /**
     * Blocks the calling thread until the UI thread has rebuilt the processing view and 50 ms more
     * have passed, so the caller then finds the new view's SurfaceTexture. The release is posted
     * to the main looper, so this must be called off the UI thread.
     */
    private void setupViewfinderTextureOrRenderscriptTexture()
    {
        Semaphore semaphore = new Semaphore(0);

        getActivity().runOnUiThread(() -> {
        addTextureViewForRenderscriptSurface();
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

    /**
     * Removes the old processing view, but only when its SurfaceTexture still exists. When
     * processing is allowed, it adds a new transparent view just below the view tagged
     * BLUR_VIEW_PARENT_TAG, or on top when that view is missing or is the first child.
     */
    private void addTextureViewForRenderscriptSurface() {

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

            // Non-opaque so the main preview texture can show through.
            mProcessingTextureView.setOpaque(false);

            ((FrameLayout.LayoutParams)(mProcessingTextureView.getLayoutParams())).width = FrameLayout.LayoutParams.WRAP_CONTENT;
            ((FrameLayout.LayoutParams)(mProcessingTextureView.getLayoutParams())).height = FrameLayout.LayoutParams.WRAP_CONTENT;
            ((FrameLayout.LayoutParams)(mProcessingTextureView.getLayoutParams())).gravity = Gravity.CENTER;

            // Passes the preview size rather than the texture size as the view size.
            configureTransform(mPreviewSize.getWidth(), mPreviewSize.getHeight());


        }

    }

    public void switchToLens(int requestedFocalLength)
    {
        // The lensList entry for requestedFocalLength gives the lens id, which is turned into a
        // list index. Nothing happens when that lens is already current.
        int newLensIndex = lensIdToLensIndex(Utils.cameraProperties.lensList.get(requestedFocalLength).first);
        if (Globals.currentLensIndex != newLensIndex)
        {
            Globals.currentLensIndex = newLensIndex;
            // Example: lensFocalLength 26, requestedFocalLength 52 gives crop 0.5, so zoom 4.0
            // carries over as 2.0. At zoom 1.5 the product is 0.75, so zoom resets to 1.0. The
            // carry-over needs requestedFocalLength above lensFocalLength.
            float crop = (float)Utils.cameraProperties.lensFocalLength / requestedFocalLength;
            //Check if new lens can create within camera zoom range.
            if (Globals.currentZoom > 1.0f && Globals.currentZoom * crop > 1.0f && (requestedFocalLength > Utils.cameraProperties.lensFocalLength)) {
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


    /**
     * Builds outputs and the preview builder, then one of three session types. Slow motion runs in
     * two passes: with the flag set, a regular session without a recorder surface is made first,
     * and its onConfigured schedules this method again with the flag cleared, which then makes the
     * constrained high-speed session. Failures are only printed.
     */
    private void createCameraPreviewSession(boolean softReset, boolean slomoOrForceConstrainedRunSetupAgainFlag) {
        try {
            if (null == mCameraDevice) {
                return;
            }
            // A non-video session gives the processing viewfinder another chance after an earlier
            // video configure failure.
            if (!mIsVideoSessionActive) {
                disableRenderscriptViewHack = false;
            }

            setupViewfinderTextureOrRenderscriptTexture();

            final SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
            if (surfaceTexture == null) {
                return;
            }
            // The main preview buffer takes mPreviewSize, which configureTransform also uses for
            // its buffer rectangle.
            surfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());

            // TEMPLATE_RECORD for video sessions, because the same request also feeds the recorder
            // surface.
            if (mIsVideoSessionActive) {
                mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            } else {
                mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            }

            Surface previewSurface = new Surface(surfaceTexture);
            List<Surface> outputSurfaces = new ArrayList<>();
            int curMode = Globals.currentDriveMode;
            int useTimeLapseVideo = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO");
            // In video, light painting and video timelapse, when processing is allowed, only the
            // processed view shows frames; the main texture surface is then neither a target nor
            // an output.
            Globals.isViewfinderARenderscriptView = false;

            // in these modes the processing renderer feeds the viewfinder instead of the camera
            if ((curMode == 1 || curMode == 3 || (curMode == 4 && useTimeLapseVideo == 1)) && canImageProcessingViewfinderBeUsed()) {
                Globals.isViewfinderARenderscriptView = true;
            } else {
                mPreviewRequestBuilder.addTarget(previewSurface);
                outputSurfaces.add(previewSurface);
            }

            // The renderer is rebuilt for every session at sizeOfViewForFramesProcessing, with a
            // greyscale RsRenderer. clearBackgroundPixels is true exactly when the main texture is
            // also an output.
            if (canImageProcessingViewfinderBeUsed()) {
                // set up the renderscript processing viewfinder

                if (mProcessingViewfinderRenderer != null) {
                    mProcessingViewfinderRenderer.shutdown();
                }
                if (mProcessingViewfinderNormalSurface != null) {
                    mProcessingViewfinderNormalSurface.release();
                }
                SurfaceTexture surfaceTexture2 = mProcessingTextureView.getSurfaceTexture();
                surfaceTexture2.setDefaultBufferSize(sizeOfViewForFramesProcessing.getWidth(), sizeOfViewForFramesProcessing.getHeight());
                Surface surfaceFromSurfaceTexture = new Surface(surfaceTexture2);

                mProcessingViewfinderRenderer = new RsCameraPreviewRenderer(Globals.rs, sizeOfViewForFramesProcessing.getWidth(), sizeOfViewForFramesProcessing.getHeight());

                // Created through reflection on the class; both InstantiationException and
                // IllegalAccessException end up in the outer catch.
                RsRenderer r = GreyscaleRsRenderer.class.newInstance();

                mProcessingViewfinderRenderer.setRsRenderer(r);
                mProcessingViewfinderRenderer.setOutputSurface(surfaceFromSurfaceTexture);
                mProcessingViewfinderNormalSurface = mProcessingViewfinderRenderer.getInputSurface();
                ((RsCameraPreviewRenderer) mProcessingViewfinderRenderer).setHistogramView(mCameraMainActivityInterface.getHistogramView());

                ((RsCameraPreviewRenderer) mProcessingViewfinderRenderer).clearBackgroundPixels = !Globals.isViewfinderARenderscriptView;

                // camera frames go to the processing renderer, which draws to the processing texture view
                mPreviewRequestBuilder.addTarget(mProcessingViewfinderNormalSurface);

                outputSurfaces.add(mProcessingViewfinderNormalSurface);

            } else {
                if (mProcessingViewfinderRenderer != null) {
                    mProcessingViewfinderRenderer.shutdown();
                    mProcessingViewfinderRenderer = null;
                }
                if (mProcessingViewfinderNormalSurface != null) {
                    mProcessingViewfinderNormalSurface.release();
                    mProcessingViewfinderNormalSurface = null;
                }
            }
            // With RAW support, format mode 0 or 1 uses the image reader. Mode 2 uses RAW only,
            // plus the image reader with useRAWJPEGHack, or the image reader alone when there is
            // no RAW reader. Modes 3 and 4 use both. Light painting adds no capture surface, and
            // extension sessions or lenses without RAW use the image reader.
            if (!mIsVideoSessionActive) {
                if (Globals.currentDriveMode == 3 && Utils.cameraProperties.lightPaintingSupported) {
                    // light painting mode adds no capture surface here
                } else if (Globals.useExtensionSession) {
                    outputSurfaces.add(mImageReader.getSurface());
                } else if (!Utils.cameraProperties.supportsRAW) {
                    outputSurfaces.add(mImageReader.getSurface());
                } else {
                    int imgFormatMode = Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE");

                    switch (imgFormatMode) {
                        case 0:
                            outputSurfaces.add(mImageReader.getSurface());
                            break;
                        case 1:
                            outputSurfaces.add(mImageReader.getSurface());
                            break;
                        case 2:
                            if (mImageReaderRAW != null && mImageReaderRAW.getSurface() != null) {
                                outputSurfaces.add(mImageReaderRAW.getSurface());
                                if (Utils.cameraProperties.useRAWJPEGHack) {
                                    outputSurfaces.add(mImageReader.getSurface());
                                }
                            } else {
                                // no RAW reader available, fall back to the regular image reader
                                outputSurfaces.add(mImageReader.getSurface());
                            }
                            break;
                        case 3:
                        case 4:
                            outputSurfaces.add(mImageReader.getSurface());
                            if (mImageReaderRAW != null && mImageReaderRAW.getSurface() != null) {
                                outputSurfaces.add(mImageReaderRAW.getSurface());
                            }
                            break;
                    }
                }
            } else {
                // With the first-pass flag set, no recorder surface is added; the second pass
                // started from onConfigured provides it.
                if (!slomoOrForceConstrainedRunSetupAgainFlag) {
                    try {
                        // Setup a persistent Surface for our MediaRecorder
                        if (mMediaRecorder != null) {
                            mMediaRecorder.release();
                        }
                        mMediaRecorder = new MediaRecorder();
                        if (persistentVideoSurface != null) {
                            persistentVideoSurface.release();
                        }
                        // A fresh persistent surface each time. setUpMediaRecorder attaches it and
                        // prepares the recorder before it becomes an output.
                        persistentVideoSurface = MediaCodec.createPersistentInputSurface();
                        setUpMediaRecorder();
                        outputSurfaces.add(persistentVideoSurface);
                        mPreviewRequestBuilder.addTarget(persistentVideoSurface);
                    } catch (Exception e) {
                        // Video quality index 2 or more retries once with
                        // lowerHQPlusVideoBitrateHack, unless that preference is already stored.
                        // Any other failure retries the whole setup 1 s later.
                        if (!lowerHQPlusVideoBitrateHack && Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_QUALITY_INDEX") >= 2) {
                            // retry once with the reduced HQ+ bitrate
                            if (!Globals.userPrefs.getUserPrefsBoolean("REDUCE_VIDEO_HQ_PLUS_BITRATE_HACK")) {
                                lowerHQPlusVideoBitrateHack = true;
                                createCameraPreviewSession(softReset, slomoOrForceConstrainedRunSetupAgainFlag);
                                return;
                            }
                        }
                        e.printStackTrace();
                        mBackgroundHandler.postDelayed(() -> createCameraPreviewSession(softReset, slomoOrForceConstrainedRunSetupAgainFlag), 1000);
                        return;
                    }
                }
            }

            if (lowerHQPlusVideoBitrateHack) {
                // if a HQ+ lower bitrate hack was used and didn't throw an error, remember it to use it from now on
                Globals.userPrefs.setUserPrefsBoolean("REDUCE_VIDEO_HQ_PLUS_BITRATE_HACK", true);
                lowerHQPlusVideoBitrateHack = false;
            }

            // On success it stores the session, updates the host's viewfinder size, builds the
            // final request, sets the frame rate range for video, starts repeating, and tells the
            // host the camera is ready. Failure retries with a changed configuration.
            CameraCaptureSession.StateCallback stateCallback = new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The device may have been closed between session creation and this callback.
                    if (null == mCameraDevice) {
                        return; // camera is already closed
                    }
                    timeWhenCameraWasConfigured = new Date();
                    // When the session is ready, we start displaying the preview.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            if (mCameraMainActivityInterface != null) {
                                mCameraMainActivityInterface.updateViewfinderDimensions(getPreviewSize(), true);
                            }
                            configureTransform(mPrevTextureWidth, mPrevTextureHeight);
                        });
                    }
                    // A regular session replaces any extension session reference.
                    mExtensionSession = null;
                    mCaptureSession = session;
                    try {
                        mPreviewRequest = mPreviewRequestBuilder.build();

                        int videoFps = Utils.getVideoFPS();
                        // Above 30 fps outside timelapse. The first pass of a constrained setup
                        // only starts a repeating preview and schedules the constrained rebuild
                        // 250 ms later.
                        if (mIsVideoSessionActive && videoFps > 30 && Globals.currentDriveMode != 4) {
                            if (shouldUseConstrainedHighSpeedCaptureSession() && slomoOrForceConstrainedRunSetupAgainFlag) {
                                mBackgroundHandler.postDelayed(() -> createCameraPreviewSession(false, false), 250);
                                mCaptureSession.setRepeatingRequest(mPreviewRequest,
                                        mCaptureCallback, mBackgroundHandler);
                                return;
                            }

                            // High-speed video takes its range from the high-speed ranges for
                            // mVideoSize. When the video hack is set for the mode and fps fits,
                            // the lower bound is raised to the selected fps. Example: 120 fps with
                            // top range [30,240] gives [120,240].
                            if (Utils.isHighSpeedVideoSelected(mCameraCharacteristics)) {
                                // pick the fps range from the high speed video configuration
                                StreamConfigurationMap map = mCameraCharacteristics.get(
                                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                                Range<Integer>[] highSpeedRanges = null;
                                try {
                                    // Without the video hack, an exception here leaves the ranges
                                    // null and the request keeps the template's range.
                                    highSpeedRanges = map.getHighSpeedVideoFpsRangesFor(mVideoSize);
                                } catch (Exception e) {
                                    if (Utils.isVideoHackSetForCurrentMode()) {
                                        // fall back to a fixed range at the selected fps
                                        highSpeedRanges = new Range[]{new Range<>(videoFps, videoFps)};
                                    }
                                }
                                if (highSpeedRanges != null) {
                                    Range<Integer> topHighSpeedRange = Utils.getAppropriateFpsRange(highSpeedRanges, videoFps);
                                    Range<Integer> appropriateRange = topHighSpeedRange;

                                    if (Utils.isVideoHackSetForCurrentMode() && videoFps <= topHighSpeedRange.getUpper()) {
                                        appropriateRange = Range.create(videoFps, topHighSpeedRange.getUpper());
                                    }
                                    mPreviewRequestBuilder.set(
                                            CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, appropriateRange);
                                }
                                // Update the built request
                                mPreviewRequest = mPreviewRequestBuilder.build();
                            }
                        }

                        // Constrained sessions accept only lists from createHighSpeedRequestList,
                        // sent as a repeating burst that replaces the earlier repeating request.
                        if (shouldUseConstrainedHighSpeedCaptureSession()) {
                            // constrained high speed sessions need a burst of high speed requests
                            mBackgroundHandler.post(() -> {

                                try {
                                    mCaptureSession.stopRepeating();
                                    List<CaptureRequest> mPreviewBuilderBurst = ((CameraConstrainedHighSpeedCaptureSession) mCaptureSession).createHighSpeedRequestList(mPreviewRequest);
                                    mCaptureSession.setRepeatingBurst(mPreviewBuilderBurst, mCaptureCallback, mBackgroundHandler);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        } else {
                            // For 31 to 60 fps in a normal session, repeating starts first, then a
                            // queued task picks a range and restarts. Search order: exact
                            // [fps,fps]; then upper end equal to fps; then upper end 60; then the
                            // high-speed ranges. Example: 48 fps with [15,30] and [30,60] picks
                            // [30,60].
                            if (mIsVideoSessionActive && videoFps > 30 && videoFps <= 60 && Globals.currentDriveMode != 4) {
                                mBackgroundHandler.post(() -> {
                                    try {
                                        callAppropriateRepeatingMethod(mPreviewRequest, mBackgroundHandler);
                                        mBackgroundHandler.post(() -> { // runs after the first repeating request has been issued
                                            if (mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES) != null) {
                                                Range<Integer>[] allRanges = mCameraCharacteristics.get(
                                                        CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                                                Range<Integer> selectedFullFrameRateRange = new Range<>(videoFps, videoFps);
                                                // look for an exact range at the selected fps
                                                boolean foundFullFrameRateRange = false;
                                                for (Range<Integer> pair : allRanges) {
                                                    if (pair.getLower() == videoFps && pair.getUpper() == videoFps) {
                                                        foundFullFrameRateRange = true;
                                                        selectedFullFrameRateRange = pair;
                                                        break;
                                                    }
                                                }
                                                if (!foundFullFrameRateRange) { // then a range with the selected fps as its upper end
                                                    for (Range<Integer> pair : allRanges) {
                                                        if (pair.getUpper() == videoFps) {
                                                            selectedFullFrameRateRange = pair;
                                                            foundFullFrameRateRange = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (!foundFullFrameRateRange) { // then a range with 60 as its upper end
                                                    for (Range<Integer> pair : allRanges) {
                                                        if (pair.getUpper() == 60) {
                                                            selectedFullFrameRateRange = pair;
                                                            foundFullFrameRateRange = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (!foundFullFrameRateRange) { // last resort: high speed ranges for the video size
                                                    try {
                                                        StreamConfigurationMap map = mCameraCharacteristics.get(
                                                                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                                                        Range<Integer>[] highSpeedRanges = map.getHighSpeedVideoFpsRangesFor(mVideoSize);
                                                        if (highSpeedRanges != null) {
                                                            selectedFullFrameRateRange = Utils.getAppropriateFpsRange(highSpeedRanges, videoFps);
                                                        }
                                                    } catch (Exception e) {
                                                        // keep the range chosen so far
                                                    }
                                                }
                                                mPreviewRequestBuilder.set(
                                                        CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, selectedFullFrameRateRange);
                                                mPreviewRequest = mPreviewRequestBuilder.build();
                                                try {
                                                    mCaptureSession.stopRepeating();
                                                    callAppropriateRepeatingMethod(mPreviewRequest, mBackgroundHandler);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                });
                            } else if (mIsVideoSessionActive) {
                                // At 30 fps or below a fixed [fps,fps] range is set; timelapse
                                // keeps the template's range.
                                if (Globals.currentDriveMode != 4) {
                                    Range<Integer> appropriateRange = Range.create(videoFps, videoFps);
                                    mPreviewRequestBuilder.set(
                                            CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, appropriateRange);
                                }
                                // Update the built request
                                mPreviewRequest = mPreviewRequestBuilder.build();
                                try {
                                    mCaptureSession.stopRepeating();
                                    callAppropriateRepeatingMethod(mPreviewRequest, mBackgroundHandler);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Photo sessions tell the host at once. Video sessions do so after any
                    // shortcut recording start.
                    if (!mIsVideoSessionActive) {
                        if (softReset) {
                            mCameraMainActivityInterface.cameraLoaded();
                        }
                        mCameraMainActivityInterface.cameraReady();
                    }

                    // Light painting tells the host on the UI thread that its session is ready.
                    if (Globals.currentDriveMode == 3) {
                        if (activity != null) {
                            activity.runOnUiThread(() -> mCameraMainActivityInterface.lightPaintingSessionStarted());
                        }
                    }
                    else if (mIsVideoSessionActive) {
                        try {
                            if (videoShortcutFlag) {
                                videoShortcutFlag = false;
                                // A pending shortcut starts recording. If that throws,
                                // startStopVideo(true, false), a hard stop, is posted 250 ms
                                // later.
                                startStopVideo(false, false);
                            }
                        } catch (Exception ex) {
                            // retry starting the video shortly
                            ex.printStackTrace();
                            mBackgroundHandler.postDelayed(() -> startStopVideo(true, false), 250);
                        }
                        if (softReset) {
                            mCameraMainActivityInterface.cameraLoaded();
                        }
                        mCameraMainActivityInterface.cameraReady();
                    }
                    // Cleared only here, after a regular session has configured.
                    Globals.renderscriptViewfinderLock = false;
                }

                @Override
                public void onActive(CameraCaptureSession session) {
                    super.onActive(session);
                }

                @Override
                public void onConfigureFailed(
                        CameraCaptureSession cameraCaptureSession) {
                    // A video session first retries once with the processing viewfinder turned
                    // off. Other failures set image format mode 0, then after 500 ms set aspect
                    // ratio setting 2 and reset.
                    if (!disableRenderscriptViewHack && mIsVideoSessionActive) {
                        disableRenderscriptViewHack = true;
                        resetCamera(false, false);
                        return;
                    }
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE", 0); // fall back to image format mode 0
                    // reset the aspect ratio and restart the camera after a short delay
                    mBackgroundHandler.postDelayed(() -> {
                        Globals.userPrefs.setUserPrefsInt("SELECTED_ASPECT_RATIO", 2);
                        resetCamera(false, false);
                    }, 500);
                }
            };
            // cache the photo resolutions for the current camera
            Utils.cameraProperties.highRes = Utils.getImageFormatResolution(mCameraCharacteristics, Globals.IMAGE_RESOLUTION_STATE.HIGH, defaultPhotoFormat);
            // The resolution set for each resolution state is stored for the current format before
            // the session exists, so the UI can read them.
            Utils.cameraProperties.midRes = Utils.getImageFormatResolution(mCameraCharacteristics, Globals.IMAGE_RESOLUTION_STATE.MID, defaultPhotoFormat);
            Utils.cameraProperties.lowRes = Utils.getImageFormatResolution(mCameraCharacteristics, Globals.IMAGE_RESOLUTION_STATE.LOW, defaultPhotoFormat);
            Utils.cameraProperties.optimizedHighRes = Utils.getImageFormatResolution(mCameraCharacteristics, Globals.IMAGE_RESOLUTION_STATE.OPTIMIZED_HIGH, defaultPhotoFormat);
            Utils.cameraProperties.ultraLowRes = Utils.getImageFormatResolution(mCameraCharacteristics, Globals.IMAGE_RESOLUTION_STATE.ULTRA_LOW, defaultPhotoFormat);

            // Set while the session is being created; cleared by the regular onConfigured.
            Globals.renderscriptViewfinderLock = true;
            // The constrained session is made only on the second pass, with the flag cleared, in
            // video or slow motion.
            if (shouldUseConstrainedHighSpeedCaptureSession() && !slomoOrForceConstrainedRunSetupAgainFlag && (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2)) {
                mCameraDevice.createConstrainedHighSpeedCaptureSession(outputSurfaces,
                        stateCallback, mBackgroundHandler);
            } else {
                // Extension sessions (API 31 and up) wrap each surface in an OutputConfiguration
                // and run callbacks through a HandlerExecutor on the background handler. Their
                // onConfigured does not start a repeating request.
                if (Globals.useExtensionSession && !Globals.useExtensionSessionHackForTesting && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    List<OutputConfiguration> outputConfigList = new ArrayList<OutputConfiguration>();
                    for (Surface s : outputSurfaces) {
                        outputConfigList.add(new OutputConfiguration(s));
                    }
                    CameraExtensionSession.StateCallback extensionSessionCallback = new CameraExtensionSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraExtensionSession session) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(() -> {
                                    if (mCameraMainActivityInterface != null) {
                                        mCameraMainActivityInterface.updateViewfinderDimensions(getPreviewSize(), true);
                                    }
                                });
                            }
                            mCaptureSession = null;
                            mExtensionSession = session;

                            if (!mIsVideoSessionActive) {
                                if (softReset) {
                                    mCameraMainActivityInterface.cameraLoaded();
                                }
                                mCameraMainActivityInterface.cameraReady();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraExtensionSession session) {
                            // reset the aspect ratio and restart the camera after a short delay
                            mBackgroundHandler.postDelayed(() -> {
                                Globals.userPrefs.setUserPrefsInt("SELECTED_ASPECT_RATIO", 2);
                                resetCamera(false, false);
                            }, 500);
                        }
                    };
                    ExtensionSessionConfiguration config = new ExtensionSessionConfiguration(Globals.extensionSessionType, outputConfigList,
                            new HandlerExecutor(mBackgroundHandler), extensionSessionCallback);
                    mCameraDevice.createExtensionSession(config);
                } else {
                    // default to regular session
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // session configuration API
                        List<OutputConfiguration> outpuConfigurations = Stream.of(outputSurfaces.stream()
                                        .map(outputSurface -> new OutputConfiguration(outputSurface))
                                        .collect(Collectors.toList()))
                                .filter(config -> Objects.nonNull(config))
                                .flatMap(Collection::stream)
                                .collect(Collectors.toList());
                        // The stream maps each surface to one OutputConfiguration, in order. The
                        // filter and flatMap only unwrap the single collected list.
                        SessionConfiguration sessionConfiguration = new SessionConfiguration(SessionConfiguration.SESSION_REGULAR,
                                outpuConfigurations, new HandlerExecutor(mBackgroundHandler), stateCallback);
                        mCameraDevice.createCaptureSession(sessionConfiguration);
                    } else {
                        // old session API
                        mCameraDevice.createCaptureSession(outputSurfaces,
                                stateCallback, mBackgroundHandler);
                    }
                }

            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the media recorder when a video session is active but recording has not started yet.
     */
    public void orientationUpdated() {
        // A one-task executor that shuts down after the task. The recorder is rebuilt so the new
        // orientation hint applies, but only before recording has started.
        ExecutorService orientationExecutor = Executors.newSingleThreadExecutor();
        orientationExecutor.execute(() -> {
            if (mIsVideoSessionActive && !hasVideoRecordingStarted) {
                try {
                    resetMediaRecorder();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        orientationExecutor.shutdown();
    }

    public void requestConfigureTransform(int viewWidth, int viewHeight) {
        // Once the texture size is known it takes precedence over the size the caller gives.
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
        // Sets the main view matrix and the processing view matrix for the current orientation and
        // preview size. Does nothing until the view, preview size and activity all exist.
        Activity activity = getActivity();
        if (null == mTextureView || null == mPreviewSize || null == activity) {
            return;
        }

        // Off the UI thread the call is reposted there with the same arguments.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(() -> configureTransform(viewWidth, viewHeight));
            return;
        }

        Log.d("vf size", viewWidth + ", " + viewHeight);

        // Without a host, code 1 is used, which gets no rotation.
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
        // Width and height are swapped because the buffer is compared against the view in the
        // rotated frame.
        RectF bufferRect = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        if (Utils.cameraProperties != null) {
            int displayRotation = 0;
            if (Utils.cameraProperties.isFrontCamera) {
                // Example: a back sensor at 90 with code 0 gives (90+90+360)%360 = 180. A front
                // sensor at 270 with code 0 gives (360-(180%360))%360 = 180.
                displayRotation = (360 - (Utils.cameraProperties.sensorOrientation + rotatedOrientationInDegrees) % 360) % 360;
            } else {
                displayRotation = (Utils.cameraProperties.sensorOrientation - rotatedOrientationInDegrees + 360) % 360;
            }
            // determine the required scale factors so that the image always fills the surface
            float scaleY;
            // When the sensor is 0 or 180 with codes 0 or 8, or 90 or 270 with other codes, the
            // processed view is scaled; for example 1920x1080 gives scaleX 1.778 and scaleY
            // 0.5625. Otherwise 180 degrees are added and no scaling is done. A front camera also
            // mirrors horizontally.
            float scaleX = (float) mPreviewSize.getWidth() / (float) mPreviewSize.getHeight();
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
                scaleX *= -1.f;
            }

            matrixP.postScale(1.f * scaleX, 1.f * scaleY, centerX, centerY);
            matrixP.postRotate(displayRotation, centerX, centerY);
        }
        // For codes 0 and 8 the view is mapped onto the centred buffer, scaled by the larger ratio
        // so it fills, then turned 90 degrees. Example: view 2340x1080 with preview 1920x1080
        // gives scale max(1.0, 1.22) = 1.22. Code 9 turns 180 degrees; other codes keep the
        // identity matrix.
        if (orientation == 0 || orientation == 8) {

            // Center the bufferRect on the view
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());

            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);

            // Scale so the preview fills the view
            float scale = Math.max(
                    (float) viewHeight / mPreviewSize.getHeight(),
                    (float) viewWidth / mPreviewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // Rotate by the orientation offset
            matrix.postRotate(rotatedOrientationInDegrees, centerX, centerY);
        } else if (orientation == 9) {
            matrix.postRotate(180, centerX, centerY);
        }
        mTextureView.setTransform(matrix);

        if (mProcessingTextureView != null) {
            mProcessingTextureView.setTransform(matrixP);
        }
    }

    /**
     * Does nothing during a constrained high-speed session, so one-shot AF and AE triggers are
     * dropped there. In extension mode only calls with their own extension callback are sent; the
     * others send nothing. Otherwise the regular session captures once.
     */
    private void callAppropriateCaptureMethod(final CaptureRequest captureRequest,
                                              final CameraCaptureSession.CaptureCallback captureCallback,
                                              final CameraExtensionSession.ExtensionCaptureCallback extensionCallback,
                                              final Handler mBackgroundHandler) throws Exception {
        if (shouldUseConstrainedHighSpeedCaptureSession()) {
            return;
        }

        if (Globals.useExtensionSession && !Globals.useExtensionSessionHackForTesting && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (extensionCallback != mExtensionCallback) {
                mExtensionSession.capture(captureRequest, new HandlerExecutor(mBackgroundHandler), extensionCallback);
            }
        } else {
            mCaptureSession.capture(captureRequest, captureCallback, mBackgroundHandler);
        }
    }

    /**
     * A constrained session gets a high-speed burst list, an extension session a repeating request
     * with mExtensionCallback, and a regular session a repeating request with mCaptureCallback.
     * Throws when the matching session is null.
     */
    private void callAppropriateRepeatingMethod(final CaptureRequest captureRequest,
                                                final Handler mBackgroundHandler) throws Exception {
        if (shouldUseConstrainedHighSpeedCaptureSession()) {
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

    /**
     * States 1 and 4 are STATE_WAITING_LOCK and STATE_PICTURE_TAKEN. While a lock or capture is
     * pending the call repeats every 250 ms; otherwise it unlocks with the preview forced to
     * refocus.
     */
    public void unlockFocusRequest() {
        // retry later while waiting for a focus lock or a photo capture
        if (mState != 1 && mState != 4) {
            unlockFocus(true);
        } else {
            mBackgroundHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unlockFocusRequest();
                }
            }, 250);
        }
        // Cleared right away, even while the retry is still pending.
        forceFocusFlag = false;
    }

    /**
     * Without flash, manual focus, bursts and the PF mode capture at once (state 4), as does a
     * shot that need not wait or whose focus has already settled. With flash and AE regions set,
     * focus is triggered and AE precapture starts. A forced focus only triggers focus. Anything
     * else waits in state 1 for the next result.
     */
    public void lockFocus(boolean forceFocus) {
        forceFocusFlag = forceFocus;
        if (!isFlashStateOnOrAuto()) {
            if (Globals.isManualFocusEnabled || isBurstRunning || Globals.isPFEnabled) {
                mState = 4;
                capturePhoto();
                return;
            }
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
            mState = 1;
        }
    }

    private void lockFocusInternalLogic() {
        // First applies all user settings to the preview again.
        setCameraValues(null, 0, false);
        try {
            // An AF trigger is sent only when the device supports AF regions and the preview is in
            // continuous-picture mode. The builder is set back to idle afterwards so repeating
            // frames do not trigger again.
            if (mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0) {
                if (mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE) != CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                    return;
                setAfTriggerStart(mPreviewRequestBuilder);
                callAppropriateCaptureMethod(mPreviewRequestBuilder.build(), mCaptureCallback, mExtensionCallback, mBackgroundHandler);
                setAfTriggerIdle(mPreviewRequestBuilder);
                callAppropriateRepeatingMethod(mPreviewRequestBuilder.build(), mBackgroundHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one precapture START request. The builder keeps START until unlockFocus, resetFocus or
     * SetFocus sets another value.
     */
    private void triggerAE() {
        try {
            // First we start the TRIGGER_PRECAPTURE request in order to pre-trigger the exposure metering
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            callAppropriateCaptureMethod(mPreviewRequestBuilder.build(), mCaptureCallback, mExtensionCallback, mBackgroundHandler);
            // We then wait for the metering only for up to 500ms
            mBackgroundHandler.removeCallbacks(triggerAEStateChangeRunnable);
            mBackgroundHandler.postDelayed(triggerAEStateChangeRunnable,500);
            // 5 is STATE_TRANSIENT; results are ignored until the runnable moves on.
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


    /**
     * Checks its guards, reserves output files, builds one request or a bracket list, and sends it
     * with callbacks that feed saveImage, restore the preview and update the shutter UI. Errors
     * show a 0xA111 dialog, and mState stays at 6 until unlockFocus runs.
     */
    private void capturePhoto() {
        // A forced focus run ends here without a picture.
        if (forceFocusFlag) {
            mState = 0;
            return;
        }
        // State 6 means a capture is already running, so a repeated call does nothing.
        try {
            final Activity activity = getActivity();
            // state 6: a capture is already in progress
            if (null == activity || null == mCameraDevice || (mCaptureSession == null && mExtensionSession == null) || (mState == 6)) {
                return;
            }
            // Nothing is reserved and mState is unchanged when the buffers are full.
            if (numJPEGProcessing >= 6 || numRAWProcessing >= 4) {
                Utils.showToast("Buffer full", activity);
                return;
            }
            mState = 6;

            // Bracket count comes from preferences only in photo bracket mode; every other case
            // takes one frame.
            int bracketCaptureCount = 1;
            if (Globals.currentDriveMode == 0) {
                if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_PHOTO_MODE") == Utils.PHOTO_MODES.BRACKET.getValue()) {
                    bracketCaptureCount = Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_FRAME_COUNT");
                }
            }

            final CaptureRequest.Builder captureBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT,
                    CameraMetadata.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);

            // User settings are applied for capture: flash without the preview-only step, zoom
            // kept at the current value, and exposure compensation from getECOffset(0).
            setCameraValues(captureBuilder, getECOffset(0), true);
            // In manual focus, the capture copies the preview's focus distance with AF turned off.
            if (Globals.isManualFocusEnabled) {
                captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                captureBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE,
                        mPreviewRequest.get(CaptureRequest.LENS_FOCUS_DISTANCE));
            }
            // JPEG rotation and quality from preferences. GPS is attached only outside extension
            // sessions.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, getRotationInDegreesForCurrentOrientation());
            captureBuilder.set(CaptureRequest.JPEG_QUALITY, (byte) Globals.userPrefs.getUserPrefsInt("USER_PREFS_JPEG_QUALITY"));
            if (Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_USE_LOCATION") && mCameraMainActivityInterface != null && !Globals.useExtensionSession) {
                try {
                    Location loc = mCameraMainActivityInterface.getGPSLocation();
                    if (loc != null) {
                        loc.setTime(System.currentTimeMillis());
                        captureBuilder.set(CaptureRequest.JPEG_GPS_LOCATION, loc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // number of images expected across all requests
            int numTargets = 0;
            // number of images expected per completed capture
            int numTargetsPerRequest = 0;

            // JPEG image capture
            if (!Utils.cameraProperties.useRAWJPEGHack &&
                    Utils.cameraProperties.supportsRAW && Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE") == 2) {
                // RAW only, no JPEG
            } else {
                // JPEG or HEIC is skipped only for RAW-only mode without useRAWJPEGHack.
                captureBuilder.addTarget(mImageReader.getSurface());
                numTargetsPerRequest++;

                // One file is reserved per bracket frame. Names are tried in turn: the plain date
                // name, then name_(i+1), then name_n with a random n between i+1 and 99. Example:
                // a second shot in the same second becomes name_1 for frame 0.
                for (int i=0; i<bracketCaptureCount; i++) {
                    String ext = (defaultPhotoFormat == ImageFormat.HEIC) ?
                            ".heic" : ".jpg";
                    String filename = getMediaFileName(ext, 0);
                    if (FileUtils.isFileNameInListOrStorage(getActivity(), mJpegFilenamesArrayList, filename)) {
                        filename = getMediaFileName(ext, i+1);;
                    }
                    if (FileUtils.isFileNameInListOrStorage(getActivity(), mJpegFilenamesArrayList, filename)) {
                        filename = getMediaFileName(ext, Utils.randInt(i+1, 99));
                    }

                    DocumentFile f = getMediaFileForImage(filename, ext);
                    mJpegFilenamesArrayList.add(f);
                    numTargets++;
                    numJPEGProcessing++;
                }

                // The HDR scene mode is used only when the device lists it.
                if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_PHOTO_MODE") == Utils.PHOTO_MODES.HDR.getValue()
                        && Utils.cameraProperties.sceneModes.contains(CameraMetadata.CONTROL_SCENE_MODE_HDR)) {
                    // use HDR if it is available and the user is in HDR mode
                    captureBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_USE_SCENE_MODE);
                    captureBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, CameraMetadata.CONTROL_SCENE_MODE_HDR);
                }
            }

            // RAW image capture
            if (Utils.cameraProperties.supportsRAW && Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE") > 1) {
                // RAW is added for format modes 2 to 4, one DNG file per bracket frame.
                captureBuilder.addTarget(mImageReaderRAW.getSurface());
                numTargetsPerRequest++;

                for (int i=0; i<bracketCaptureCount; i++) {
                    String filename = getMediaFileName(".dng", 0);
                    if (FileUtils.isFileNameInListOrStorage(getActivity(), mDNGFilenamesArrayList, filename)) {
                        filename = getMediaFileName(".dng", i+1);;
                    }
                    if (FileUtils.isFileNameInListOrStorage(getActivity(), mDNGFilenamesArrayList, filename)) {
                        filename = getMediaFileName(".dng", Utils.randInt(i+1, 99));
                    }

                    DocumentFile f = getMediaFileForImage(filename, "x-dcraw");
                    mDNGFilenamesArrayList.add(f);
                    numTargets++;
                    numRAWProcessing++;
                }
            }
            // apply specific requested burst types here
            ArrayList<CaptureRequest> bracketedCaptures = new ArrayList<>();
            // The base frame comes first. Each later setCameraValues rewrites exposure in the same
            // builder before it is built again.
            bracketedCaptures.add(captureBuilder.build());

            if (bracketCaptureCount > 1) {
                // With b from bracketArray at the chosen index: 2 frames give [+b, -b] because the
                // base is dropped; 3 give [+b, 0, -b]; 5 give [+b, +b/2, 0, -b/2, -b]; 7 step in
                // thirds from +b to -b.
                if (bracketCaptureCount == 2) bracketedCaptures.clear();
                if (bracketCaptureCount <= 3) {
                    setCameraValues(captureBuilder, 1F * Utils.cameraProperties.bracketArray.get(Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX")).floatValue(), true);
                    bracketedCaptures.add(0, captureBuilder.build());
                    setCameraValues(captureBuilder, -1F * Utils.cameraProperties.bracketArray.get(Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX")).floatValue(), true);
                    bracketedCaptures.add(captureBuilder.build());
                }
                else if (bracketCaptureCount == 5) {
                    setCameraValues(captureBuilder, 1F * Utils.cameraProperties.bracketArray.get(Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX")).floatValue(), true);
                    bracketedCaptures.add(0, captureBuilder.build());
                    setCameraValues(captureBuilder, 0.5F * Utils.cameraProperties.bracketArray.get(Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX")).floatValue(), true);
                    bracketedCaptures.add(1, captureBuilder.build());
                    setCameraValues(captureBuilder, -0.5F * Utils.cameraProperties.bracketArray.get(Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX")).floatValue(), true);
                    bracketedCaptures.add(captureBuilder.build());
                    setCameraValues(captureBuilder, -1F * Utils.cameraProperties.bracketArray.get(Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX")).floatValue(), true);
                    bracketedCaptures.add(captureBuilder.build());
                }
                else if (bracketCaptureCount == 7) {
                    setCameraValues(captureBuilder, 1F * Utils.cameraProperties.bracketArray.get(Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX")).floatValue(), true);
                    bracketedCaptures.add(0, captureBuilder.build());
                    setCameraValues(captureBuilder, 2F/3F * Utils.cameraProperties.bracketArray.get(Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX")).floatValue(), true);
                    bracketedCaptures.add(1, captureBuilder.build());
                    setCameraValues(captureBuilder, 1F/3F * Utils.cameraProperties.bracketArray.get(Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX")).floatValue(), true);
                    bracketedCaptures.add(2, captureBuilder.build());
                    setCameraValues(captureBuilder, -1F/3F * Utils.cameraProperties.bracketArray.get(Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX")).floatValue(), true);
                    bracketedCaptures.add(captureBuilder.build());
                    setCameraValues(captureBuilder, -2F/3F * Utils.cameraProperties.bracketArray.get(Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX")).floatValue(), true);
                    bracketedCaptures.add(captureBuilder.build());
                    setCameraValues(captureBuilder, -1F * Utils.cameraProperties.bracketArray.get(Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX")).floatValue(), true);
                    bracketedCaptures.add(captureBuilder.build());
                }
            }

            // Final copies so the anonymous callbacks can read the counts.
            final int numTargets_final = numTargets;
            final int numTargetsPerRequest_final = numTargetsPerRequest;

            CameraCaptureSession.CaptureCallback CaptureCallback
                    = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
                    super.onCaptureStarted(session, request, timestamp, frameNumber);
                    // Sound plays when the lens requires it or the preference is 1, except in
                    // timelapse.
                    if ((Utils.cameraProperties.requiresShutterSound || Globals.userPrefs.getUserPrefsInt("USER_PREFS_PLAY_SHUTTER_NOISE") == 1)
                            && Globals.currentDriveMode != 4)
                        mCameraMainActivityInterface.playSound(R.raw.camera_shutter_up1);
                    // Short exposures close and, through a post, reopen the virtual shutter; long
                    // exposures show the cooldown indicator instead.
                    timeAtStartOfCapture = new Date().getTime();
                    if (mCameraMainActivityInterface != null && !Utils.isLongExposure()) {
                        mCameraMainActivityInterface.closeVirtualShutter();
                    }
                    if (!Utils.isLongExposure())
                        mBackgroundHandler.post(() -> {
                            if (mCameraMainActivityInterface != null) {
                                mCameraMainActivityInterface.openVirtualShutter();
                            }
                        });
                    else
                        mBackgroundHandler.post(() -> {
                            if (mCameraMainActivityInterface != null) {
                                mCameraMainActivityInterface.showJPEGLongShutterCooldownProgress();
                            }
                        });
                }

                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    // Counts one shot per completed request, so a bracket adds one per frame.
                    // Preference 2 vibrates instead of playing a sound.
                    int numShotsTaken = Globals.userPrefs.getUserPrefsInt("USER_VALUE_NUM_SHOTS_TAKEN") + 1;
                    Globals.userPrefs.setUserPrefsInt("USER_VALUE_NUM_SHOTS_TAKEN", numShotsTaken);

                    if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_PLAY_SHUTTER_NOISE") == 2
                            && (Globals.currentDriveMode != 4 || Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") != 0)
                    )
                        Utils.vibrateTap(null, getContext(), mIsRecordingVideo, true);

                    // Each completed request queues numTargetsPerRequest_final results, and saveImage() is
                    // called once for each of them.
                    for (int captureIndex = 0; captureIndex < numTargetsPerRequest_final; captureIndex++) {
                        mImagesCaptureResultArrayList.add(new Utils.ProShotCaptureResult(result));
                        Camera2Fragment.this.saveImage();
                    }
                }

                @Override
                public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session, int sequenceId, long frameNumber) {
                    // After the whole sequence the preview resumes and mState returns to 0 through
                    // unlockFocus.
                    super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
                    unlockFocus(false);
                    if (Utils.isLongExposure()) {
                        mBackgroundHandler.post(() -> {
                            if (mCameraMainActivityInterface != null) {
                                mCameraMainActivityInterface.openVirtualShutter();
                                mCameraMainActivityInterface.hideJPEGLongShutterCooldownProgress();
                            }
                        });
                    }
                }

                @Override
                public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
                    super.onCaptureFailed(session, request, failure);
                    // Logs the failure reason, drops the newest reserved JPEG name unless the mode
                    // is RAW-only (photo timelapse always drops it), drops the newest DNG name for
                    // format modes above 1, and restores the shutter UI.
                    if (failure.wasImageCaptured()){
                        Log.e("ProShot", "captured but failed");
                    }
                    Log.e("ProShot",  "Fail reason: " + failure.getReason());

                    if (!(Utils.cameraProperties.supportsRAW && Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE") == 2) ||
                            (Globals.currentDriveMode == 4 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 0)
                    ) {
                        if (mJpegFilenamesArrayList != null && mJpegFilenamesArrayList.size() > 0)
                            mJpegFilenamesArrayList.remove(mJpegFilenamesArrayList.size()-1);
                    }
                    if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE") > 1 && mDNGFilenamesArrayList.size() > 0) {
                        mDNGFilenamesArrayList.remove(mDNGFilenamesArrayList.size()-1);
                    }
                    if (mCameraMainActivityInterface != null) {
                        mCameraMainActivityInterface.openVirtualShutter();
                        mCameraMainActivityInterface.hideJPEGLongShutterCooldownProgress();
                    }
                    unlockFocus(false);
                }
            };

            // Stays null below API 31. callAppropriateCaptureMethod then uses the regular
            // callback.
            CameraExtensionSession.ExtensionCaptureCallback extensionCaptureCallback = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Extension sessions give no per-request result here. After the sequence, one
                // null-backed result is queued and saveImage called for every reserved file,
                // numTargets_final times in all.
                extensionCaptureCallback = new CameraExtensionSession.ExtensionCaptureCallback() {
                    @Override
                    public void onCaptureStarted(@NonNull CameraExtensionSession session, @NonNull CaptureRequest request, long timestamp) {
                        super.onCaptureStarted(session, request, timestamp);
                        if ((Utils.cameraProperties.requiresShutterSound
                                || Globals.userPrefs.getUserPrefsInt("USER_PREFS_PLAY_SHUTTER_NOISE") == 1)
                                && Globals.currentDriveMode != 4) {
                            mCameraMainActivityInterface.playSound(R.raw.camera_shutter_up1);
                        }
                        timeAtStartOfCapture = new Date().getTime();
                        if (mCameraMainActivityInterface != null && !Utils.isLongExposure()) {
                            mCameraMainActivityInterface.closeVirtualShutter();
                        }
                        mBackgroundHandler.post(() -> {
                            if (mCameraMainActivityInterface != null) {
                                mCameraMainActivityInterface.openVirtualShutter();
                            }
                        });
                    }

                    @Override
                    public void onCaptureSequenceCompleted(@NonNull CameraExtensionSession session, int sequenceId) {
                        super.onCaptureSequenceCompleted(session, sequenceId);
                        unlockFocus(false);
                        int numShotsTaken = Globals.userPrefs.getUserPrefsInt("USER_VALUE_NUM_SHOTS_TAKEN") + 1;
                        Globals.userPrefs.setUserPrefsInt("USER_VALUE_NUM_SHOTS_TAKEN", numShotsTaken);

                        if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_PLAY_SHUTTER_NOISE") == 2
                                && (Globals.currentDriveMode != 4 || Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") != 0)
                        )
                            Utils.vibrateTap(null, getContext(), mIsRecordingVideo, true);

                        for (int i = 0; i < numTargets_final; i++) {
                            mImagesCaptureResultArrayList.add(new Utils.ProShotCaptureResult(null));
                            saveImage();
                        }
                    }

                    @Override
                    public void onCaptureFailed(@NonNull CameraExtensionSession session,
                                                @NonNull CaptureRequest request) {
                        super.onCaptureFailed(session, request);
                        if (!(Utils.cameraProperties.supportsRAW && Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE") == 2) ||
                                (Globals.currentDriveMode == 4
                                        && Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 0)
                        ) {
                            if (mJpegFilenamesArrayList != null && mJpegFilenamesArrayList.size() > 0)
                                mJpegFilenamesArrayList.remove(mJpegFilenamesArrayList.size() - 1);
                        }
                        if (mCameraMainActivityInterface != null) {
                            mCameraMainActivityInterface.openVirtualShutter();
                            mCameraMainActivityInterface.hideJPEGLongShutterCooldownProgress();
                        }
                        unlockFocus(false);
                    }
                };
            }

            // For long exposures the host shows a progress indicator whose length is the shutter
            // value divided by 1,000,000, at least 2. Example: 4,000,000,000 gives 4000.
            if (Utils.isLongExposure()) {
                if (mCameraMainActivityInterface != null
                        && Utils.isLongExposure()
                        && Globals.currentDriveMode != 4) {
                    mCameraMainActivityInterface.closeVirtualShutter();
                }

                int shutterValue = (int) (Utils.getShutterValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).shutterIndex) / 1000000);
                shutterValue = Math.max(2, shutterValue);
                // set dynamic shutter progress indicator max duration
                mCameraMainActivityInterface.showLongExposureProgressIndicator(shutterValue);
            }

            // A single frame uses whichever session is active. Brackets always go to
            // mCaptureSession.captureBurst, so they need a regular session.
            if (bracketCaptureCount == 1) callAppropriateCaptureMethod(
                    captureBuilder.build(),
                    CaptureCallback,
                    extensionCaptureCallback,
                    mBackgroundHandler);
            else mCaptureSession.captureBurst(bracketedCaptures, CaptureCallback, mBackgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.ProShotDialog dialog = Utils.ProShotDialog.newInstance("", getString(R.string.camera_error) + "\n0xA111\n" + e.getMessage());
            dialog.show(getChildFragmentManager(), "dialog");
        }
    }

    /**
     * Unlocks the auto-focus and restarts the camera preview.
     */
    private void unlockFocus(boolean forcePreviewMode) {
        // Drops any pending AE timeout, sets the precapture trigger to idle and restarts the
        // preview in a way that fits the focus mode. It always ends in STATE_PREVIEW unless
        // something throws first.
        try {
            // Drop the pending AE state timeout
            mBackgroundHandler.removeCallbacks(triggerAEStateChangeRunnable);
            if (!isBurstRunning) {
                // Set the precapture trigger back to idle for future events.
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
                callAppropriateCaptureMethod(mPreviewRequestBuilder.build(), mCaptureCallback, mExtensionCallback, mBackgroundHandler);
                // PF mode sets AF again on the current regions with a trigger. Autofocus with
                // flash, or with forcePreviewMode, runs resetFocus. Manual or fixed focus only
                // restarts repeating.
                if (Globals.isPFEnabled) {
                    SetFocus(mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS), true);
                } else if (Utils.cameraProperties.autofocusSupported && !Globals.isManualFocusEnabled) {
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
                // During a burst the idle request is sent and repeating restarts without any focus
                // handling.
                callAppropriateCaptureMethod(mPreviewRequestBuilder.build(), mCaptureCallback, mExtensionCallback, mBackgroundHandler);
                callAppropriateRepeatingMethod(mPreviewRequestBuilder.build(), mBackgroundHandler);
            }
            mState = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels precapture, then switches to AUTO and restarts repeating. 125 ms later it sends one
     * AF trigger, returns to continuous-picture mode and sets the default metering region. Errors
     * in the delayed part are ignored.
     */
    public void resetFocus() throws Exception {
        if (mCameraCharacteristics == null) {
            return;
        }

        // Cancel any Pre-capture sequence that may be running
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);
        callAppropriateCaptureMethod(mPreviewRequestBuilder.build(), mCaptureCallback, mExtensionCallback, mBackgroundHandler);

        // Lenses without autofocus or without AF regions stop after the precapture cancel.
        if (Utils.cameraProperties.autofocusSupported && mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0) {
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            callAppropriateRepeatingMethod(mPreviewRequestBuilder.build(), mBackgroundHandler);

            mBackgroundHandler.postDelayed(() -> {
                try {
                    // Start a single AF run, then set the trigger back to idle
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                    callAppropriateCaptureMethod(mPreviewRequestBuilder.build(), mCaptureCallback, mExtensionCallback, mBackgroundHandler);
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
        // Turns a normalised touch point into a sensor rectangle and runs a triggered focus on it.
        SetFocus(new MeteringRectangle[]{pointToMeteringRect(touchPoint)}, true);
    }

    /**
     * With AF regions, any AF run is cancelled first, then the region is set and, when AE is not
     * locked by the user and AE regions exist, AE metering follows the same region. triggerAFStart
     * runs a one-time AUTO focus; otherwise continuous-picture mode returns. Without AF only the
     * AE region changes. The repeating request is always restarted at the end.
     */
    private void SetFocus(MeteringRectangle[] mr, boolean triggerAFStart) throws Exception {
        if (Utils.cameraProperties.autofocusSupported && mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0) {
            // Set the precapture trigger to idle and cancel any running AF trigger
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
            setAfTriggerCancel(mPreviewRequestBuilder);
            mPreviewRequest = mPreviewRequestBuilder.build();
            callAppropriateCaptureMethod(mPreviewRequest, mCaptureCallback, mExtensionCallback, mBackgroundHandler);

            // Set AF region & Execute the one time metering request
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, mr);
            // Globals.isAEEnabled true leaves the AE regions as they are.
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
                setAfTriggerIdle(mPreviewRequestBuilder);

            } else {
                // Re-enable auto-focus
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                // The non-trigger path builds mPreviewRequest but sends no single capture.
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

    /**
     * AF is switched off and the distance is set to minimumFocusDistance * (1 - mf). Example:
     * minimum 10 diopters with mfPercent 0.25 gives 7.5, and mf 1.0 gives 0. With manual focus
     * off, mf is 1.0, so distance 0 is set.
     */
    public void manualFocusStateChanged() {
        float mf = Globals.isManualFocusEnabled ? Globals.mfPercent : 1.0f;
        if (mCameraCharacteristics == null) {
            return;
        }
        try {
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            try {
                float minimumFocusDistance = mCameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                float value = Math.abs(minimumFocusDistance - 0f);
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

    /**
     * null uses the default rectangle. Setting AE mode ON replaces any flash AE mode until
     * setFlash runs again. Lenses without AE regions do nothing.
     */
    public void setAEPoint(PointF touchPoint) {
        if (mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) > 0) {
            try {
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
        // Example: a 4000x3000 array gives Rect(400, 300, 3200, 2400) at full weight.
        Rect cropRegion = new Rect((int) (sensorArraySize.width() * 0.10f), (int) (sensorArraySize.height() * 0.10f), (int) (sensorArraySize.width() * 0.80f), (int) (sensorArraySize.height() * 0.80f));
        return new MeteringRectangle(cropRegion, MeteringRectangle.METERING_WEIGHT_MAX);
    }

    private MeteringRectangle pointToMeteringRect(PointF touchPoint) {
        Rect sensorArraySize = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        int shortestEdge = sensorArraySize.width() < sensorArraySize.height() ? sensorArraySize.width() : sensorArraySize.height();
        // The square side is the short sensor edge divided by 3.5, for example 3000 / 3.5 = 857.
        int touchSize = (int) (shortestEdge / 3.5f);
        int y, x;
        CameraMainActivityInterface parent = mCameraMainActivityInterface;
        int orientation = 1;
        if (parent != null) {
            orientation = parent.getOrientation();
        }

        // Map the touch point onto the sensor array for the current screen orientation
        if (orientation != 0) {
            // Touch coordinates run from 0 to 1 across the view. Each orientation code and sensor
            // value picks a mapping that swaps or inverts the axes. A sensor other than 90 is
            // measured back from the right and bottom edges, a 90 sensor forward from the left and
            // top.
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

        // Front cameras mirror one axis: x for a 90 sensor, y otherwise.
        if (Utils.cameraProperties.isFrontCamera) {
            if (mSensorOrientation == 90) {
                x = sensorArraySize.width() - x;
            } else {
                y = (sensorArraySize.height() - y);
            }
        }

        // Centres the square on the point, then keeps it inside the array. Example: x 3900 with
        // side 857 becomes 3471, then min(3471, 4000-857) = 3143.
        x = Math.max(x - touchSize / 2, sensorArraySize.left);
        y = Math.max(y - touchSize / 2, sensorArraySize.top);
        x = Math.min(x, sensorArraySize.left + sensorArraySize.width() - touchSize);
        y = Math.min(y, sensorArraySize.top + sensorArraySize.height() - touchSize);

        return new MeteringRectangle(x, y, touchSize, touchSize, MeteringRectangle.METERING_WEIGHT_MAX);
    }

    /**
     * Writes flash, zoom, stabilisation, exposure compensation, ISO and shutter, white balance and
     * noise reduction into the given builder, or into the preview builder when previewBuilder is
     * null. For preview it also builds, sends once and restarts repeating. Returns early before
     * any session exists.
     */
    public void setCameraValues(CaptureRequest.Builder previewBuilder, float sensorEVOffset, boolean forCapture) {
        try {
            if (mCaptureSession == null && mExtensionSession == null) {
                return;
            }

            CaptureRequest.Builder previewBuilderToUse = previewBuilder == null ? mPreviewRequestBuilder : previewBuilder;

            // Capture keeps the current zoom by passing 0. The preview-only flash step runs only
            // when forPreview is true.
            if (forCapture) {
                setFlash(previewBuilderToUse, false);
                setZoom(0.0f, previewBuilderToUse);
            } else {
                setFlash(previewBuilderToUse, true);
            }
            setStabilization(previewBuilderToUse);

            // A non-zero EC offset for the preview within 500 ms of configuring the camera is applied once that time has passed
            if (getECOffset(sensorEVOffset) == 0 || forCapture || new Date().getTime() - timeWhenCameraWasConfigured.getTime() >= 500) {
                // Within 500 ms of configuring, a non-zero preview compensation reposts the whole
                // method for the rest of that time, for example 300 ms when 200 ms have passed.
                // That repost goes through a Handler on the calling thread's looper.
                setEC(previewBuilderToUse, sensorEVOffset);
            } else {
                Handler postHandler = new Handler();
                final CaptureRequest.Builder requestBuilderForRunnable = previewBuilderToUse;
                postHandler.postDelayed(() -> setCameraValues(requestBuilderForRunnable, sensorEVOffset, forCapture), (500 - (new Date().getTime() - timeWhenCameraWasConfigured.getTime())));
            }

            setIsoAndShutter(previewBuilderToUse, sensorEVOffset, forCapture);
            setWhiteBalance(previewBuilderToUse);
            setNoiseReduction(previewBuilderToUse);

            if (forCapture) {
                // On the two device models the Utils checks name, capture turns off edge and noise
                // processing. Elsewhere, high-quality edge mode follows EDGE_MODE_ENABLED when the
                // lens supports it.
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
                // IMAGE_PLUS 1 asks for high-quality tonemap and aberration correction where
                // supported.
                if (Globals.userPrefs.getUserPrefsInt("IMAGE_PLUS") == 1) {
                    if (Utils.cameraProperties.supportsToneMapHighQuality) {
                        previewBuilderToUse.set(CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_HIGH_QUALITY);
                    }
                    if (Utils.cameraProperties.supportsColorAberrationCorrection) {
                        previewBuilderToUse.set(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE, CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY);
                    }
                }
                long currentShutterSpeed = getCurrentShutter(Globals.currentCameraMode, Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex);
                // Hot pixel correction is added for shutters longer than 500,000,000 ns.
                if (Utils.cameraProperties.supportsHotPixelCorrection && currentShutterSpeed > 500000000L) {
                    previewBuilderToUse.set(CaptureRequest.HOT_PIXEL_MODE, CaptureRequest.HOT_PIXEL_MODE_HIGH_QUALITY);
                }
            }
            // The single capture applies the change at once; the repeating request keeps it for
            // later frames.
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

    /**
     * Does nothing on lenses without flash. In full manual with flash off, only FLASH_MODE is
     * switched off and the AE mode is left unchanged. For preview with flash off, one extra
     * request with flash off is sent before the main switch.
     */
    private void setFlash(CaptureRequest.Builder previewBuilderToUse, boolean forPreview) {
        if (Utils.cameraProperties.flashSupported) {
            if (isFullManual()) {
                if (Utils.getFlashStateFromValue(Utils.getCurrentCameraModeSettings().flashValue) == Utils.FLASH_STATES.FLASH_OFF) {
                    previewBuilderToUse.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    return;
                }
            }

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
                case FLASH_ON:
                    // Flash on and flash auto let AE fire the flash, so FLASH_MODE stays off; only
                    // torch uses FLASH_MODE_TORCH.
                    previewBuilderToUse.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                    previewBuilderToUse.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    break;
                case FLASH_AUTO:
                    previewBuilderToUse.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    previewBuilderToUse.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    break;
                case FLASH_TORCH:
                    previewBuilderToUse.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    previewBuilderToUse.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                    break;
            }
        }
    }

    private void setEC(CaptureRequest.Builder previewBuilder, float sensorEVOffset) {
        if (Utils.cameraProperties.exposureCompensationSupported) {
            // Compensation is stored as an index between ecMin and ecMax.
            int ecOffsetToUse = getECOffset(sensorEVOffset);
            previewBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, ecOffsetToUse);
        }
    }

    /**
     * Turns a 0 to 1 setting, plus an EV offset, into a compensation index. Example: ecMin -12,
     * ecMax 12, ecStep 1/6, setting 0.5 and offset +1 give 0.5 + 1/(24/6) = 0.75, then
     * round(24*0.75) - 12 = +6 steps.
     */
    private int getECOffset(float sensorEVOffset) {
        float ecPercentToUse = Globals.userPrefs.getUserPrefsFloat("EC_PERCENT_FLOAT_VALUE");
        // Camera modes 3 and 4 take the value from the per-mode settings instead of the global
        // one.
        if (Globals.currentCameraMode == 3 || Globals.currentCameraMode == 4) {
            ecPercentToUse = Utils.getCurrentCameraModeSettings().ecPercent;
        }

        if (sensorEVOffset != 0) {
            int max = Utils.cameraProperties.ecMax;
            int min = Utils.cameraProperties.ecMin;
            ecPercentToUse += (1.0f / (Math.abs(max - min) * Utils.cameraProperties.ecStep.floatValue())) * sensorEVOffset;
        }

        // Clamped so any offset stays within ecMin and ecMax.
        ecPercentToUse = Math.max(0.0f, Math.min(1.0f, ecPercentToUse));
        int max = Utils.cameraProperties.ecMax;
        int min = Utils.cameraProperties.ecMin;
        return Math.round(Math.abs(max - min) * ecPercentToUse) - Math.abs(min);
    }

    /**
     * A set ISO is returned as is. In auto it returns the last metered ISO, or 0 when unknown.
     * With a shutter chosen in camera mode above 1, the ISO is scaled to match. Example: metered
     * ISO 400 at 10 ms with a 40 ms shutter gives ratio 4 and ISO 100, clamped to the sensor
     * range.
     */
    public int getCurrentIso(int currentCaptureMode, int currentIndex) {
        int isoToUse = Utils.getIsoValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex);
        if (isoToUse == 0) {
            if (!Utils.cameraProperties.isoSupported || mMostRecentTotalCaptureResult == null || mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY) == null) {
                return 0;
            }

            isoToUse = mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY);
            if (currentCaptureMode > 1 && Utils.getCurrentCameraModeSettings().isoIndex == 0 && currentIndex > 0) {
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

    /**
     * A set shutter is returned as is. In auto it returns the metered exposure, or 0 when unknown.
     * In camera mode 1 or above with a user ISO, it is scaled by the ISO ratio. Example: 10 ms
     * metered at ISO 400 with user ISO 100 gives 10 / 0.25 = 40 ms, capped at the sensor maximum.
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
                        currentShutter = (long) Math.min((long) mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE).getUpper(), mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME) / percentShiftFromUserIso);
                    }
                }
            }
        }
        return currentShutter;

    }

    /**
     * Needs both ISO and shutter control. Full manual turns AE off, unless flash is on or auto,
     * and uses the user values. Captures in other modes derive the missing half from the metered
     * exposure.
     */
    private void setIsoAndShutter(CaptureRequest.Builder captureBuilder, float ev_value, boolean isImageCaptureRequest) {

        if (Utils.cameraProperties.isoSupported && Utils.cameraProperties.shutterSupported) {

            int isoValue = Utils.getIsoValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex);
            long shutterValue = Utils.getShutterValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).shutterIndex);

            // The preview is capped at 250,000,000 ns in photo mode unless SHUTTER_PREVIEW is set,
            // while the capture keeps the full value.
            if (isFullManual()) {

                if (!isUserSettingFlashOrAuto())
                    captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);

                captureBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, isoValue);
                captureBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, shutterValue);

                // Long exposures are capped for the live preview; the capture request keeps the value set by user.

                if (!isImageCaptureRequest && shutterValue > 250000000 && Globals.currentDriveMode == 0 && !Globals.userPrefs.getUserPrefsBoolean("SHUTTER_PREVIEW")) {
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
                    // Half the EV goes to each of shutter and ISO. Example: ev_value 2 with an
                    // auto ISO and shutter doubles the metered shutter and doubles the metered
                    // ISO, +2 stops in all. Missing metered values return 0 and leave AE in
                    // charge.
                    long newShutterSpeedValue = getNewShutterSpeedValue(evValue, meteredIso);
                    int newIsoValue = getNewISOValue(evValue, meteredShutterSpeed);

                    if (newIsoValue == 0 || newShutterSpeedValue == 0)
                        return;

                    if (!isUserSettingFlashOrAuto())
                        captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);

                    captureBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, newIsoValue);
                    captureBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, newShutterSpeedValue);
                } else if ((Globals.currentCameraMode == 1 && isoValue > 0) || (Globals.currentCameraMode > 1 && isoValue > 0 && shutterValue == 0)) {

                    // ISO fixed and shutter derived: camera mode 1 with an ISO, or a higher mode
                    // with ISO but no shutter.
                    long newShutterSpeedValue = getNewShutterSpeedValue((double) ev_value, isoValue);
                    if (newShutterSpeedValue == 0)
                        return;

                    if (!isUserSettingFlashOrAuto())
                        captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);

                    captureBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, isoValue);
                    captureBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, newShutterSpeedValue);
                } else if (Globals.currentCameraMode > 1 && isoValue == 0 && shutterValue > 0) {

                    // Shutter fixed and ISO derived: a higher mode with shutter but no ISO.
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

        if (userSelectedWbValue == Globals.MANUAL_WB_VALUE) {
            // The Kelvin value is 11400 minus manualWBValue, so the scale runs the other way.
            // Example: 5900 gives 5500 K. AWB is turned off and the gains come from the converter.
            RggbChannelVector rggb = ColorTemperatureConverter.convertKelvinToRggbVector(9900 - Utils.getCurrentCameraModeSettings().manualWBValue + 1500);

            captureBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_OFF);
            captureBuilder.set(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
            captureBuilder.set(CaptureRequest.COLOR_CORRECTION_GAINS, rggb);
        } else // else set the matching wb mode given by the user and let camera api decide
        {
            // FULL hardware gets high-quality colour correction; then AWB runs, unlocked unless
            // the user lock is on.
            if (mCameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
                captureBuilder.set(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_HIGH_QUALITY);

            captureBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
            captureBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, false);

            // With the lock off and CurrentCameraMode above 0, the stored wbValue is written
            // straight in as the AWB mode.
            if (Globals.isWBLockOn)
                captureBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, true);
            else if (Globals.userPrefs.getUserPrefsInt("CurrentCameraMode") > 0) {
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
        // Also records zoomValue as lastRequestedZoom, 0 included.
        if (mCameraCharacteristics == null) {
            return;
        }

        lastRequestedZoom = zoomValue;

        try {
            // API 30 and up sets CONTROL_ZOOM_RATIO, with 0 meaning Globals.currentZoom. The
            // preview is resent; a given builder is only edited.
            if (Build.VERSION.SDK_INT >= 30) {
                if (captureBuilder == null) {
                    if (zoomValue == 0)
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_ZOOM_RATIO, Globals.currentZoom);
                    else
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_ZOOM_RATIO, zoomValue);

                    mPreviewRequest = mPreviewRequestBuilder.build();
                    callAppropriateRepeatingMethod(mPreviewRequest, mBackgroundHandler);
                } else {
                    if (zoomValue == 0)
                        captureBuilder.set(CaptureRequest.CONTROL_ZOOM_RATIO, Globals.currentZoom);
                    else
                        captureBuilder.set(CaptureRequest.CONTROL_ZOOM_RATIO, zoomValue);
                }
            } else {

                // Below API 30 a crop rectangle is made from the active array. 0 keeps the
                // preview's current crop region.
                Rect newZoom = Utils.makeZoomRect(this.originalZoomCropRect, zoomValue);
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

    /**
     * The user's noise reduction mode is used only when the lens lists it; otherwise OFF.
     */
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
            if (!supportsMode) {
                mode = CaptureRequest.NOISE_REDUCTION_MODE_OFF;
            } else {
                mode = userSelectedNoiseReductionMode;
            }
            captureBuilder.set(CaptureRequest.NOISE_REDUCTION_MODE, mode);
        }
    }

    private void setStabilization(CaptureRequest.Builder captureBuilder) {

        // Optical stabilisation follows the front or rear preference, only where the lens has it
        // and allows changes.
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
            // Video stabilisation values 0 and 1 map to OFF and ON; other values leave the builder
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
        // True only in camera modes above 1 with both a fixed ISO and a fixed shutter.
        return Globals.currentCameraMode > 1 && isoValue > 0 && shutterValue > 0;
    }

    private boolean isIsoOrShuterSet() {
        int isoValue = Utils.getIsoValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex);
        long shutterValue = Utils.getShutterValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).shutterIndex);
        // Evaluates as mode > 1 || (iso > 0 && shutter > 0), so any mode above 1 counts as set.
        return Globals.currentCameraMode > 1 || isoValue > 0 && shutterValue > 0;
    }

    private long getNewShutterSpeedValue(double evValue, int isoValue) {
        if (mMostRecentTotalCaptureResult != null && mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME) != null && mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY) != null) {

            // Stops between the metered and target ISO. Example: metered 400 and target 100 gives
            // log2(4) = 2, so a 10 ms metered shutter becomes 40 ms.
            float stopsFromUserIso = (float) (Math.log((float) mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY) / isoValue) / Math.log(2));
            long shutterSpeedValue = mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME);

            if (stopsFromUserIso != 0)
                shutterSpeedValue *= Math.pow(2, stopsFromUserIso);

            // In photo bracket mode the EV multiplies again by 2^ev, halved in full manual. The
            // result is clamped to the sensor exposure range, and 0 means no metered data.
            if (evValue != 0 && isBracketMode()) {
                // the EV shift is halved in full manual mode
                float isoOrShutterDivider = isFullManual() ? 2 : 1;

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
                // Ratio of metered exposure to the user shutter. Example: 20 ms metered and a 40
                // ms shutter gives 0.5, one stop down, so ISO 1000 becomes 500.
                float percentShiftFromCurrentShutterSpeed = ((float) mMostRecentTotalCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME) / shutterValue);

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
                // A user ISO is read through the CurrentCameraMode preference, not
                // Globals.currentCameraMode.
                isoValueTemp = Utils.getIsoValueFromIndex(Utils.getCameraModeSettings(Globals.userPrefs.getUserPrefsInt("CurrentCameraMode")).isoIndex);
            }

            // Bracket EV applies as for the shutter, then the value is clamped to the sensor ISO
            // range. 0 means no metered data.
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
        return 0;
    }

    /**
     * ISO and SHUTTER keep a positive index only when the value stored for the current camera mode
     * is within the device range. FLASH needs flash hardware, and WHITE_BALANCE needs an index
     * inside wbModes. Otherwise 0 is returned.
     */
    public int checkIfIndexSupported(Utils.SUPPORTED_SETTING_TYPE_FLAG flag, int indexToCheck) {
        switch (flag) {
            case ISO:
                if (indexToCheck > 0) {
                    int isoValue = Utils.getIsoValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex);
                    if (isoValue < Utils.cameraProperties.isoRange.getLower() || isoValue > Utils.cameraProperties.isoRange.getUpper())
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
                    if (shutterValue < Utils.cameraProperties.shutterRangeExtended.getLower() || shutterValue > Utils.cameraProperties.shutterRangeExtended.getUpper())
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
        // Taps are ignored while video is being set up.
        if (videoConfigCameraButtonLock)
            return;
        Date dt = new Date();
        // The tap time updates even when the tap is then ignored, so taps under 500 ms apart keep
        // being dropped in every mode except photo.
        long elapsedTimeSinceLastTap = dt.getTime() - mTimeAtLastCameraButtonTap.getTime();
        mTimeAtLastCameraButtonTap = new Date();
        if (Globals.currentDriveMode != 0 && elapsedTimeSinceLastTap < 500)
            return;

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
        // A photo always starts through lockFocus without forced focus.
        lockFocus(false);
    }

    /*
     * Ends the active video session, or soft-resets the camera when none is active.
     */
    public void startLightPaintingSession() {
        // A video session is ended through a full reset; otherwise a soft reset rebuilds the
        // session for light painting.
        if (getActivity() == null)
            return;

        if (mIsVideoSessionActive)
            endVideoRecordingSession();
        else {
            softResetCamera();
        }
    }

    private void startStopLightPainting() {
        // Each call toggles the state. Starting marks the renderer and timer and tells the host;
        // stopping saves the renderer's accumulated bitmap.
        mIsLightPaintingRunning = !mIsLightPaintingRunning;

        if (mIsLightPaintingRunning) {
            if(mProcessingViewfinderRenderer!=null)
                ((RsCameraPreviewRenderer)mProcessingViewfinderRenderer).isLightPaintingRunning = mIsLightPaintingRunning;

            // Setup light painting timer
            mLightPaintingTimer = new Timer();
            timeAtLightPaintingStart = new Date();

            // UI: Notify Main Activity that light painting started
            mCameraMainActivityInterface.lightPaintingStarted();
        } else {
            // A stop counts one shot even when no bitmap is saved.
            int numShotsTaken = Globals.userPrefs.getUserPrefsInt("USER_VALUE_NUM_SHOTS_TAKEN");
            numShotsTaken++;
            Globals.userPrefs.setUserPrefsInt("USER_VALUE_NUM_SHOTS_TAKEN", numShotsTaken);

            // Stop timer
            if (mLightPaintingTimer != null) mLightPaintingTimer.cancel();
            mLightPaintingTimer = null;

            if (mCameraMainActivityInterface!=null)
                mCameraMainActivityInterface.lightPaintingStopped();

            if(Utils.isLongExposure()){
                long shutterSpeedNs = Utils.getShutterValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).shutterIndex);

                // Example: a 4,000,000,000 ns shutter gives max(2, 1000 + 100 + 4000) = 5100.
                int cooldownTime = Math.max(2, lightPaintingHardwareCleanupAfterLongExposureDelay*2 + 100 + (int)(shutterSpeedNs/1000000) );
                mCameraMainActivityInterface.showLightPaintingCooldownProgressIndicator(cooldownTime);
            }

            Bitmap bmp = null;
            // Only an RsCameraPreviewRenderer exactly, not a subclass, gives a bitmap.
            if(mProcessingViewfinderRenderer != null && mProcessingViewfinderRenderer.getClass() == RsCameraPreviewRenderer.class)
                bmp = ((RsCameraPreviewRenderer)mProcessingViewfinderRenderer).getAccumulationBitmap();

            if(bmp!=null) {
                // Add most recent total capture result (after shot is taken)
                Utils.ProShotCaptureResult pscr = new Utils.ProShotCaptureResult(mMostRecentTotalCaptureResult);
                // The shutter field holds whole seconds since start, for example "12".
                pscr.shutter = (new Date().getTime() - timeAtLightPaintingStart.getTime())/1000 + "";
                mImagesCaptureResultArrayList.add(pscr);

                String imageFileName = getMediaFileName(".jpg", 0);
                DocumentFile lightPaintingWorkingFile = getMediaFileForImage(imageFileName, "jpg");

                saveImage(bmp, lightPaintingWorkingFile);
            }

            // Hardware cleanup
            if(Utils.isLongExposure()) {
                // Long exposures then restart the repeating preview after the cleanup delay.
                lightPaintingHardwareCleanupAfterLongExposure();
            }

            if(mProcessingViewfinderRenderer!=null)
                ((RsCameraPreviewRenderer)mProcessingViewfinderRenderer).isLightPaintingRunning = mIsLightPaintingRunning;
        }
    }

    // *****************************************************************************************************
    // Start stop timelapse
    private void startStopTimelapse(boolean hardStop, boolean shouldResetCamera) {
        // hardStop forces the stopped state whatever the toggle gave. Video timelapse hands the
        // stop or start to startStopVideo; photo timelapse tells the host directly.
        mIsTimelapseRunning = !mIsTimelapseRunning;
        if(hardStop) mIsTimelapseRunning = false;

        // Start timelapse recording
        if(mIsTimelapseRunning) {
            // Setup timelapse for images
            setupTimelapseTimer();
        } else {
            // Stopping resets the frame count and drops the timer.
            mTimelapseFrameCount = 0;

            if (mTimelapseTimer != null) {
                mTimelapseTimer.cancel();
                mTimelapseTimer = null;
            }
        }

        // 1 = video timelapse
        if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1) {
            startStopVideo(false, shouldResetCamera);
        } else {
            if (mIsTimelapseRunning)
                mCameraMainActivityInterface.timelapseStarted();
            else
                mCameraMainActivityInterface.timelaseStopped();
        }
    }

    /**
     * Sets up a 100 ms timer whose first frame is due immediately. Each frame moves the next due
     * time forward by one interval, and photo frames post capturePhoto to the background handler.
     * For video timelapse it also refreshes the file size once a second.
     */
    private void setupTimelapseTimer(){
        mTimelapseStartTime = new Date();
        timeAtLastVideoFileSizeUpdate = new Date();
        mTimelapseFrameCount = 0;

        mTimeAtNextTimelapseTick = new Date();

        // Interval in milliseconds, for example a 5 s interval gives 5000.
        final int timeToAdd = Utils.timelapseIntervalIntArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_INTERVAL_INDEX")] * 1000;
        mTimeAtNextTimelapseTick.setTime(new Date().getTime());

        mTimelapseTimer = new Timer();
        mTimelapseTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // A stopped timelapse cancels this task; the current run still completes.
                if (mTimelapseTimer == null) {
                    this.cancel();
                }

                // Despite the name, this is the time elapsed since the due time, so zero or more
                // means a frame is due.
                long millisToNextTimelapseFrame = new Date().getTime() - mTimeAtNextTimelapseTick.getTime();
                boolean shouldTakePhoto = millisToNextTimelapseFrame >= 0;

                // Take photo/video
                if(shouldTakePhoto && mBackgroundHandler!=null)  {
                    mTimeAtNextTimelapseTick.setTime(mTimeAtNextTimelapseTick.getTime() + timeToAdd);

                    // 0 = photo timelapse
                    if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 0) {
                        // 4 is STATE_PICTURE_TAKEN; capturePhoto then moves it to 6.
                        mState = 4;
                        mBackgroundHandler.post(() -> capturePhoto());
                    } else {
                        // Video timelapse only animates the shutter; the recorder captures frames
                        // by itself at its capture rate.
                        mCameraMainActivityInterface.closeVirtualShutter();
                        mBackgroundHandler.post(() -> {
                            mCameraMainActivityInterface.openVirtualShutter();
                        });
                    }

                    mTimelapseFrameCount++;
                }

                if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1) {
                    long diffInMillis = new Date().getTime() - timeAtLastVideoFileSizeUpdate.getTime();
                    if (mCameraMainActivityInterface != null && diffInMillis>= 1000) {
                        timeAtLastVideoFileSizeUpdate = new Date();
                        if(mVideoDocumentFile!=null)
                            mCameraMainActivityInterface.updateVideoFileSize(mVideoDocumentFile.length());
                    }
                }
            }
        }, 100, 100);
    }

    // *****************************************************************************************************
    // This sets up the video recording session but doesn't start recording yet.
    public void startVideoRecordingSession(boolean launchShortcutFlag, boolean isVideoPreviewActive) {
        // With the preview active, an unrecorded file is replaced with a fresh recorder setup, a
        // running recording is hard stopped and restarted, and an inactive session is created
        // through a soft reset. Without preview, everything video-related stops before the soft
        // reset.
        if (isVideoPreviewActive) {
            // Stop/ restart preview
            if (mIsVideoSessionActive) {
                if (!hasVideoRecordingStarted) {
                    if (mVideoDocumentFile != null) {
                        try {
                            mVideoDocumentFile.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        resetMediaRecorder();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // This will hard stop video recording
                    startStopVideo(true, true);
                }
            } else {
                videoShortcutFlag = launchShortcutFlag;
                softResetCamera();
            }
        } else {
            // Stop preview and video recordings
            if (mIsVideoSessionActive) {
                // setUpCameraOutputs decides the session type again during the soft reset from the
                // drive mode.
                mIsVideoSessionActive = false;
                mIsRecordingVideo = false ;
                isVideoPaused = false;

                try {
                    mCaptureSession.abortCaptures();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    mMediaRecorder.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(!hasVideoRecordingStarted) {
                    if (mVideoDocumentFile != null) {
                        try {
                            mVideoDocumentFile.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            videoShortcutFlag = launchShortcutFlag;
            softResetCamera();
        }
    }

    // This completely ends the video recording session and returns system to full manual mode
    public void endVideoRecordingSession() {
        // Only an active session is stopped and reset. The audio timer is cancelled either way,
        // and the meter drops to 0.
        if (mIsVideoSessionActive) {
            // Hard stop any files that might be recording
            startStopVideo(true, false);

            mIsVideoSessionActive = false;
            resetCamera(false, false);
        }

        // Cancel any active timers
        if (audioTimer != null) {
            audioTimer.cancel();
            audioTimer = null;

            // Reset level
            if (mCameraMainActivityInterface != null) {
                mCameraMainActivityInterface.audioLevelUpdated(0);
            }
        }
    }

    /**
     * Both timers tick every 100 ms after 200 ms. The file size refreshes at most once a second,
     * and the audio meter every tick. Timelapse schedules neither.
     */
    private void videoUISetup(){
        timeAtVideoStart = new Date();
        timeAtLastVideoFileSizeUpdate = new Date();

        // Setup audio and video file size timers
        if (videoTimer != null) {
            videoTimer.cancel();
        }
        if (audioTimer != null) {
            audioTimer.cancel();
        }
        videoTimer = new Timer();
        audioTimer = new Timer();

        // If we're in timelapse mode (drive mode 4) we don't need an update file size timer. So we skip setup.
        if(Globals.currentDriveMode != 4) {
            videoTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (videoTimer == null) {
                        videoTimer.cancel();
                    }

                    long diffInMillis = new Date().getTime() - timeAtLastVideoFileSizeUpdate.getTime();
                    if (mCameraMainActivityInterface != null && diffInMillis >= 1000) {
                        timeAtLastVideoFileSizeUpdate = new Date();
                        if (mVideoDocumentFile != null)
                            mCameraMainActivityInterface.updateVideoFileSize(mVideoDocumentFile.length());
                    }
                }
            }, 200, 100);

            audioTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (audioTimer == null) {
                        audioTimer.cancel();
                    }

                    if (mMediaRecorder != null) {
                        int maxAmplitude = 0;
                        try {
                            maxAmplitude = mMediaRecorder.getMaxAmplitude();
                        } catch (Exception e) {
                            return;
                        }
                        // Maps amplitude to a 0 to 1 level: full scale 32767 gives about sqrt(9)/3
                        // = 1.0, and half scale gives sqrt(4.5)/3 ≈ 0.71.
                        float volume = maxAmplitude / 32768.0f * 9.0f;
                        volume = (float) Math.sqrt(volume);
                        volume = volume / 3;
                        if (mCameraMainActivityInterface != null) {
                            mCameraMainActivityInterface.audioLevelUpdated(volume);
                        }

                    }
                }
            }, 200, 100);
        }
    }

    /**
     * Toggles recording unless hardStop forces a stop. Stopping ends or resets the recorder,
     * updates the UI, deletes or scans the file and, with shouldResetCamera, prepares a new
     * recorder. Starting posts MediaRecorder.start to the background thread. The button lock
     * covers each step.
     */
    private void startStopVideo(boolean hardStop, boolean shouldResetCamera) {
        // This locks out button input to prevent issues with too many actions
        videoConfigCameraButtonLock = true;

        mIsRecordingVideo = !mIsRecordingVideo ;

        // A hard stop always ends in the stopped state.
        if(hardStop) mIsRecordingVideo = false;

        // IF MEDIA RECORDER WAS ALREADY RUNNING BUT WE'RE NOW WE'RE TRYING TO STOP IT
        if (!mIsRecordingVideo) {
            // Increment count
            if(hasVideoRecordingStarted) {
                // Only recordings that really started add to the shot count.
                int numShotsTaken = Globals.userPrefs.getUserPrefsInt("USER_VALUE_NUM_SHOTS_TAKEN");
                numShotsTaken++;
                Globals.userPrefs.setUserPrefsInt("USER_VALUE_NUM_SHOTS_TAKEN", numShotsTaken);
            }

            // Reset or stop the media recorder
            try {
                // reset leaves the recorder ready for setUpMediaRecorder; stop ends the recording
                // normally.
                if(shouldResetCamera) mMediaRecorder.reset();
                else mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // No timer if we're in timelapse mode
            if(Globals.currentDriveMode != 4) {
                if (videoTimer != null) {
                    videoTimer.cancel();
                    videoTimer = null;
                }

                if (mCameraMainActivityInterface != null) {
                    mCameraMainActivityInterface.audioLevelUpdated(0);
                    mCameraMainActivityInterface.videoStopped();
                }
            } else {
                if (mCameraMainActivityInterface != null)
                    mCameraMainActivityInterface.timelaseStopped();
            }

            // Clean up side effects
            if(!hasVideoRecordingStarted) {
                if (mVideoDocumentFile != null) {
                    try {
                        mVideoDocumentFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // The media scanner gets the file only when something was recorded into it.
                alertMediaScanner(mVideoDocumentFile);
            }

            mVideoDocumentFile = null;
            hasVideoRecordingStarted = false;
            mIsRecordingVideo = false;
            isVideoPaused = false;

            // START AGAIN
            if(shouldResetCamera) {
                // Prepares a new file and recorder at once, so the next tap can start immediately.
                try {
                    setUpMediaRecorder();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        videoConfigCameraButtonLock = false;

        // Recording Starting
        if (!hardStop) {
            // START RECORDING
            if (mIsRecordingVideo) {
                // Locked until start returns or fails.
                videoConfigCameraButtonLock = true;

                mBackgroundHandler.post(() -> {
                    // Start recording
                    try {
                        // A failure to start unlocks the button and resets the camera instead of
                        // setting hasVideoRecordingStarted.
                        mMediaRecorder.start();
                    } catch (IllegalStateException e) {
                        // Starting failed: release the lock and reset the camera
                        videoConfigCameraButtonLock = false;
                        resetCamera(false, false);
                        return;
                    }

                    hasVideoRecordingStarted = true;

                    videoConfigCameraButtonLock = false;

                    // Video can start recording immediately
                    if (Globals.currentDriveMode == 4) {
                        setupTimelapseTimer();
                        mCameraMainActivityInterface.timelapseStarted();
                    } else {
                        videoUISetup();
                        mCameraMainActivityInterface.videoStarted();
                    }

                });
            } else {
                // Keep buttons locked for a moment after the recorder was reset
                if(shouldResetCamera) {
                    // After a reset the button stays locked for 1 s, whichever branch led here.
                    videoConfigCameraButtonLock = true;
                    mBackgroundHandler.postDelayed(() -> videoConfigCameraButtonLock = false, 1000);
                }
            }
        } else {
            // Keep buttons locked for a moment after the recorder was reset
            if(shouldResetCamera) {
                videoConfigCameraButtonLock = true;
                mBackgroundHandler.postDelayed(() -> videoConfigCameraButtonLock = false, 1000);
            }
        }
    }


    /**
     * Calls follow MediaRecorder's required order: sources, output format, audio and video encoder
     * settings, file, size and rate, then prepare. The descriptor is closed after prepare. The
     * persistent surface must exist before this runs.
     */
    private void setUpMediaRecorder() throws IllegalStateException, IOException {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

        // Audio is recorded only with permission and never in timelapse; an external mic uses MIC,
        // the built-in one CAMCORDER.
        boolean audioPermissionGranted = activity.checkSelfPermission(Globals.OPTIONAL_PERMISSION_RECORD_AUDIO[0])
                == PackageManager.PERMISSION_GRANTED;

        boolean didSetAudioSource = false;
        // Drive mode 4 is timelapse, which records no audio
        if (Globals.currentDriveMode != 4 && audioPermissionGranted) {
            didSetAudioSource = true;
            if (Globals.isMicConnected) {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            } else {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }
        }

        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        if (didSetAudioSource) {
            if (Globals.currentDriveMode != 4) {
                // MIC_BITRATE is stored in kbps, for example 128 becomes 128,000. Audio is always
                // two channels.
                mMediaRecorder.setAudioEncodingBitRate(Globals.userPrefs.getUserPrefsInt("MIC_BITRATE") * 1000);
                mMediaRecorder.setAudioSamplingRate(Globals.userPrefs.getUserPrefsInt("MIC_KHZ"));
                mMediaRecorder.setAudioChannels(2);
            }

            if (Globals.currentDriveMode != 4) {
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
        }

        // Video format 1 is H.265
        if (Globals.userPrefs.getUserPrefsInt("VIDEO_FORMAT") == 1 && Utils.cameraProperties.supportsH265) {
            // H.265 needs both the preference and device support; otherwise H.264.
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.HEVC);
        } else {
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        }

        mVideoDocumentFile = getMediaFileForVideo(getMediaFileName("", 0));
        mVideoAbsolutePath = mVideoDocumentFile.getUri().getPath();
        ParcelFileDescriptor parcelFileDescriptor =
                activity.getContentResolver().openFileDescriptor(mVideoDocumentFile.getUri(), "rw");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        mMediaRecorder.setOutputFile(fileDescriptor);
        // Size limit: 15,990,000,000 bytes on API 30 and up, 3,990,000,000 below.
        long maxFileSize = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            maxFileSize = 15990000000L; // 15.99GB
        } else {
            maxFileSize = 3990000000L;
        }
        mMediaRecorder.setMaxFileSize(maxFileSize);

        if (Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_USE_LOCATION")) {
            if (mCameraMainActivityInterface != null) {
                Location location = mCameraMainActivityInterface.getGPSLocation();
                if (location != null) {
                    float latitude = (float)location.getLatitude();
                    float longitude = (float)location.getLongitude();
                    mMediaRecorder.setLocation(latitude, longitude);
                }
            }
        }

        // Restart recording into a new file once the size limit is reached
        mMediaRecorder.setOnInfoListener((mr, what, extra) -> {
            // At the size limit a hard stop prepares a new file, and recording starts again 500 ms
            // later.
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                if (mIsRecordingVideo) {
                    Log.e("MediaRecorder", "max filesize reached");
                    startStopVideo(true, true);

                    mBackgroundHandler.postDelayed(() -> {
                        startStopVideo(false, false);
                    }, 500);
                }
            }
        });

        mMediaRecorder.setOnErrorListener((mr, what, extra) -> {
            // Only MEDIA_RECORDER_ERROR_UNKNOWN triggers a camera reset.
            if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
                resetCamera(false, false);
            }
        });

        if (Globals.currentDriveMode == 4) {
            int timelapseFPS = Utils.getTimelapseVideoFPS();
            // Only the largest timelapse resolution the device offers decides whether 60 fps is
            // allowed; otherwise 30 is used.
            if (timelapseFPS > 30) {
                // Only the largest supported timelapse resolution decides whether 60 fps is possible
                boolean canDo60 = Utils.cameraProperties.canDo8KTimelapseVideo ? Utils.cameraProperties.canDo4320p60
                        : Utils.cameraProperties.canDo4KTimelapseVideo ? Utils.cameraProperties.canDo2160p60
                        : Utils.cameraProperties.canDo1080pTimelapseVideo ? Utils.cameraProperties.canDo1080p60
                        : !Utils.cameraProperties.canDo720pTimelapseVideo || Utils.cameraProperties.canDo720p60;
                if (!canDo60) {
                    timelapseFPS = 30;
                }
            }

            int userTimelapseIntervalIndex =
                    Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_INTERVAL_INDEX");
            // Capture rate is one frame per interval. Example: a 5 s interval gives 0.2, so at 30
            // fps playback each second of video covers 150 s.
            float fraction = 1 / Float.valueOf(Utils.timelapseIntervalIntArray[userTimelapseIntervalIndex]);
            mMediaRecorder.setCaptureRate(fraction);
            mMediaRecorder.setVideoFrameRate(timelapseFPS);
        } else {
            mMediaRecorder.setVideoFrameRate(Utils.getVideoFPS());
        }

        int videoBitrate = Utils.getVideoBitrate();
        mMediaRecorder.setVideoEncodingBitRate(videoBitrate);

        // Records at mVideoSize, the size chosen in setUpCameraOutputs.
        mMediaRecorder.setVideoSize(mVideoSize.getWidth(), mVideoSize.getHeight());

        // Also stores the hint in mediaRecorderOrientation.
        mMediaRecorder.setOrientationHint(mediaRecorderOrientation =
                getRotationInDegreesForCurrentOrientation());

        mMediaRecorder.setInputSurface(persistentVideoSurface);

        mMediaRecorder.prepare();
        parcelFileDescriptor.close();

        if (mCameraMainActivityInterface != null) {
            mCameraMainActivityInterface.audioLevelUpdated(0);
        }
    }

    /**
     * Reset errors are ignored so setup always runs; setup errors reach the caller.
     */
    private void resetMediaRecorder() throws Exception {
        try {
            mMediaRecorder.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setUpMediaRecorder();
    }

    /**
     * Builds the date-formatted name, then _bracketIndex when it is above 0, then prefix. Example:
     * bracketIndex 2 and ".jpg" give name_2.jpg.
     */
    private String getMediaFileName(String prefix, int bracketIndex) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(Globals.userPrefs.getUserPrefsString("FILENAME_FORMAT"));
        String fileName = dateFormat.format(calendar.getTime());
        String bracketString = "";
        if (bracketIndex > 0) {
            bracketString = "_" + bracketIndex;
        }

        return fileName + bracketString + prefix;
    }

    /**
     * Use the Storage Access Framework to get the media file for the image.
     */
    private DocumentFile getMediaFileForImage(String fileName, String mimeType) {
        // A custom folder uses its tree URI. If that throws IllegalArgumentException, the custom
        // folder is switched off and the default folder is used through recursion. A null result
        // shows a 0xA020 dialog and is returned as null.
        DocumentFile file = null;

        if (Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER")) {
            Uri uri = Uri.parse(Globals.userPrefs.getUserPrefsString("USER_PREFS_CUSTOM_SAVE_LOCATION_URI"));

            try {
                DocumentFile dir = DocumentFile.fromTreeUri(getActivity(), uri);
                file = dir.createFile("image/" + mimeType, fileName);
            } catch (IllegalArgumentException e) {
                // Fall back to the default location
                Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER", false);
                Globals.userPrefs.setUserPrefsString("USER_PREFS_CUSTOM_SAVE_LOCATION_URI", "");
                Utils.showToast(getString(R.string.custom_save_location_failed), getActivity());

                return getMediaFileForImage(fileName, mimeType);
            }
            if (file == null) {
                Utils.ProShotDialog dialog = Utils.ProShotDialog.newInstance("", getString(R.string.camera_error) + "\n0xA020\n\n" + uri.getPath());
                dialog.show(getChildFragmentManager(), "dialog");
            }
        } else {
            // The default folder is opened as a plain file path.
            File baseCameraMediaDir = new File(FileUtils.getCameraMediaDir(getActivity()).getUri().getPath());
            DocumentFile dir = DocumentFile.fromFile(baseCameraMediaDir);
            file = dir.createFile("image/" + mimeType, fileName);

            if (file == null) {
                Utils.ProShotDialog dialog = Utils.ProShotDialog.newInstance("", getString(R.string.camera_error) + "\n0xA020\n\n" + dir.getUri().getPath());
                dialog.show(getChildFragmentManager(), "dialog");
            }
        }
        return file;
    }

    /**
     * Same flow as getMediaFileForImage with the video/mp4 type, and 0xA021 when the default
     * folder fails.
     */
    private DocumentFile getMediaFileForVideo(String fileName) {
        DocumentFile file = null;

        if (Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER")) {
            Uri uri = Uri.parse(Globals.userPrefs.getUserPrefsString("USER_PREFS_CUSTOM_SAVE_LOCATION_URI"));

            try {
                DocumentFile dir = DocumentFile.fromTreeUri(getActivity(), uri);
                file = dir.createFile("video/mp4", fileName);
            } catch (IllegalArgumentException e) {
                // Fall back to the default location
                Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER", false);
                Globals.userPrefs.setUserPrefsString("USER_PREFS_CUSTOM_SAVE_LOCATION_URI", "");
                Utils.showToast(getString(R.string.custom_save_location_failed), getActivity());

                return getMediaFileForVideo(fileName);
            }
            if (file == null) {
                Utils.ProShotDialog dialog = Utils.ProShotDialog.newInstance("", getString(R.string.camera_error) + "\n0xA020\n\n" + uri.getPath());
                dialog.show(getChildFragmentManager(), "dialog");
            }
        } else {
            File baseCameraMediaDir = new File(FileUtils.getCameraMediaDir(getActivity()).getUri().getPath());
            DocumentFile dir = DocumentFile.fromFile(baseCameraMediaDir);
            file = dir.createFile("video/mp4", fileName);

            if (file == null) {
                Utils.ProShotDialog dialog = Utils.ProShotDialog.newInstance("", getString(R.string.camera_error) + "\n0xA021\n\n" + dir.getUri().getPath());
                dialog.show(getChildFragmentManager(), "dialog");
            }
        }
        return file;
    }

    public void imageSaved(DocumentFile file, int extraSettingCaptured) {
        // 32, 37, 38 and 36 are the RAW capture types
        if (extraSettingCaptured == 32 ||
                extraSettingCaptured == 37 ||
                extraSettingCaptured == 38 ||
                extraSettingCaptured == 36) {
            // Other values decrement the JPEG count; -1 decrements neither.
            numRAWProcessing--;
        } else if (extraSettingCaptured != -1) {
            numJPEGProcessing--;
        }

        // Force a media scan on the file
        alertMediaScanner(file);
    }

    /**
     * A null file shows a 0xA001 dialog. Otherwise it scans the file, plus the real path when a
     * custom folder is used, and reloads the camera roll after a delay. The host always gets the
     * thumbnail animation flag, even for a null file.
     */
    private void alertMediaScanner(DocumentFile file) {
        final Activity activity = getActivity();
        if (file == null) {
            Utils.ProShotDialog dialog = Utils.ProShotDialog.newInstance("", getString(R.string.camera_error) + "\n0xA001\nFile is null.");
            dialog.show(getChildFragmentManager(), "dialog");
        } else {
            // Both flags reset before each new scan.
            hasMediaScannerFinished = skipNotifyChange = false;
            String path = file.getUri().getPath();
            final boolean isSaveToCustomLocationEnabled = Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER");
            if (path != null) {
                Globals.hasCapturedMediaSinceResuming = true;
                if (Globals.isLaunchedUnderLock) {
                    CameraRoll.getInstance().underLockMediaAdded();
                }
                // A custom-folder file is also scanned under its resolved real path, 200 ms later
                // on the background thread, or at once when the thread is gone.
                if (isSaveToCustomLocationEnabled) {
                    // Also scan the real file system path of the custom location file
                    Runnable runnable = () -> {
                        try {
                            MediaScannerConnection.scanFile(activity, new String[] {FileUtils.getDocumentFileRealPath(activity, file).getPath()}, null, (path2, uri) -> {
                                try {
                                    // Below API 30, scan results trigger notifyChange. If that
                                    // throws while paused, onResume sends it later.
                                    if (Build.VERSION.SDK_INT < 30) {
                                        if (path2 != null && !path2.isEmpty()) {
                                            Uri uri3 = Uri.parse(path2);
                                            try {
                                                activity.getContentResolver().notifyChange(uri3, null);
                                            } catch (Exception e) {
                                                if (systemOnPauseCalled) {
                                                    shouldNotifyURIChangeOnReturn = true;
                                                    uriToNotifyOnReturn = uri3;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    if (mBackgroundHandler == null) {
                        runnable.run();
                    } else {
                        mBackgroundHandler.postDelayed(runnable, 200);
                    }
                }
                MediaScannerConnection.scanFile(activity, new String[] {path}, null, (path2, uri) -> {
                    hasMediaScannerFinished = true;
                    if (Build.VERSION.SDK_INT < 30) {
                        if (uri != null) {
                            Uri uri3 = Uri.parse(path2);
                            try {
                                activity.getContentResolver().notifyChange(uri3, null);
                            } catch (Exception e) {
                                if (systemOnPauseCalled) {
                                    shouldNotifyURIChangeOnReturn = true;
                                    uriToNotifyOnReturn = uri3;
                                }
                            }
                        }
                    }
                });
            }
            // Reload delay: 100 ms, 300 ms with a custom folder, and 200 ms more below API 30. For
            // example, a custom folder below API 30 waits 500 ms.
            int refreshDelay = 100;
            if (isSaveToCustomLocationEnabled) {
                refreshDelay = 300;
            }
            if (Build.VERSION.SDK_INT < 30) {
                refreshDelay += 200;
            }
            final int delayFinal = refreshDelay;
            if (mBackgroundHandler != null) {
                mBackgroundHandler.postDelayed(() -> {
                    skipNotifyChange = true;
                    CameraRoll.getInstance().loadCameraRoll();
                }, delayFinal);
            }
        }
        mCameraMainActivityInterface.setAnimateCameraRollThumbnailFlag();
    }

    private void saveImage() {
    }

    private void saveImage(Bitmap bitmap, DocumentFile file) {
    }

    /**
     * Reads the AE mode in the preview builder, not the user setting; false before a builder
     * exists or without flash.
     */
    private boolean isFlashStateOnOrAuto() {
        if (mPreviewRequestBuilder == null) {
            return false;
        }

        if (!Utils.cameraProperties.flashSupported) {
            return false;
        }

        return mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AE_MODE) == CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH ||
                mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AE_MODE) == CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH;
    }

    /**
     * Reads the user's flash setting for the current camera mode; false on lenses without flash.
     */
    private boolean isUserSettingFlashOrAuto() {
        if (!Utils.cameraProperties.flashSupported) {
            return false;
        }

        return (Utils.getFlashStateFromValue(Utils.getCurrentCameraModeSettings().flashValue) ==
                Utils.FLASH_STATES.FLASH_ON || Utils.getFlashStateFromValue(Utils.getCurrentCameraModeSettings().flashValue) ==
                Utils.FLASH_STATES.FLASH_AUTO);
    }

    /**
     * Video sessions outside timelapse with a high-speed rate selected, unless the video hack is
     * set for the mode.
     */
    public boolean shouldUseConstrainedHighSpeedCaptureSession() {
        return mIsVideoSessionActive && Globals.currentDriveMode != 4 &&
                Utils.isHighSpeedVideoSelected(mCameraCharacteristics) && !Utils.isVideoHackSetForCurrentMode();
    }

    /**
     * Toggles the flag before calling the recorder. It returns the new pause state, or false when
     * pause or resume throws. Outside a video session the call goes to resume.
     */
    public boolean pauseResumeVideo() {
        isVideoPaused = !isVideoPaused;
        try {
            if (mIsVideoSessionActive && isVideoPaused) {
                mMediaRecorder.pause();
            } else {
                mMediaRecorder.resume();
            }
        } catch (Exception e) {
            Utils.showToast("Pause / Resume video failed", getActivity());

            return false;
        }
        return isVideoPaused;
    }

    /**
     * On the background thread: reapply the preview settings, stop and abort the regular session,
     * then restart the stored preview request after
     * lightPaintingHardwareCleanupAfterLongExposureDelay ms.
     */
    void lightPaintingHardwareCleanupAfterLongExposure() {
        mBackgroundHandler.post(() -> {
            if (mCaptureSession != null) {
                try {
                    setCameraValues(null, 0, false);
                    mCaptureSession.stopRepeating();
                    mCaptureSession.abortCaptures();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Restart the preview after a short delay
            mBackgroundHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        callAppropriateRepeatingMethod(mPreviewRequest, mBackgroundHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, lightPaintingHardwareCleanupAfterLongExposureDelay);
        });
    }

    /**
     * Photo drive mode with the bracket photo mode.
     */
    private boolean isBracketMode() {
        // Drive mode 0 is photo
        return Globals.currentDriveMode == 0 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_PHOTO_MODE") ==
                Utils.PHOTO_MODES.BRACKET.getValue();
    }

    /**
     * False when the properties say no processed viewfinder, for video on devices Utils lists, and
     * for constrained, extension or failed-video sessions. Before properties exist, the first
     * check is skipped.
     */
    public boolean canImageProcessingViewfinderBeUsed() {
        if (Utils.cameraProperties != null && !Utils.cameraProperties.isProcessedViewfinderSupported) {
            return false;
        }
        if (mIsVideoSessionActive && Utils.isDeviceOnDontUseViewfinderProcessingForVideoHackList()) {
            return false;
        }
        if (shouldUseConstrainedHighSpeedCaptureSession() || Globals.useExtensionSession || disableRenderscriptViewHack) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns 0 to 100 from the focus distance in diopters relative to the minimum distance.
     * Example: minimum 10 and current 2.5 gives (1 - 0.25) * 100 = 75. Returns null without a
     * result or without calibrated or approximate focus data, except in manual focus.
     */
    public Integer getCurrentFocusPosition() {
        if (mMostRecentTotalCaptureResult != null) {
            Integer lensFocusDistanceCalibration = mCameraCharacteristics
                    .get(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION);
            if (Globals.isManualFocusEnabled || (mCameraCharacteristics
                    .get(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION) != null
                    && (lensFocusDistanceCalibration == CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_CALIBRATED ||
                        lensFocusDistanceCalibration == CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_APPROXIMATE) &&
                        mMostRecentTotalCaptureResult.get(CaptureResult.LENS_FOCUS_DISTANCE) != null && mCameraCharacteristics
                    .get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) != null)) {
                float distanceIndex = Math.abs(mCameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) -
                        0);
                float smallerDistance = Math.min((float)mCameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE),
                        mMostRecentTotalCaptureResult.get(CaptureResult.LENS_FOCUS_DISTANCE));

                // Focus position as a number from 0 to 100
                return distanceIndex != 0 ? (int)((1.0f - smallerDistance / distanceIndex) * (float)100) : 0;
            }
        }
        return null;
    }

    /**
     * Only the processing renderer draws focus peaking, so nothing happens without one.
     */
    public void focusPeakingColorUpdated() {
        if (mProcessingViewfinderRenderer != null) {
            ((RsCameraPreviewRenderer) mProcessingViewfinderRenderer).updateFocusPeakingColor();
        }
    }

    /**
     * Callbacks the hosting activity must provide. onAttach rejects any host that does not
     * implement them. The fragment reports camera lifecycle, focus, realtime values, recording and
     * shutter events through them, and reads orientation, the histogram view and location.
     */
    public interface CameraMainActivityInterface {
        /**
         * Orientation code; 0 and 8 rotate by 90 degrees and 9 by 180 in configureTransform.
         */
        int getOrientation();

        ViewHistogram getHistogramView();

        View getRootView();

        /**
         * Called on the background thread for every preview result in STATE_PREVIEW that carries
         * an AF state.
         */
        void updateCameraFocusState(Utils.FOCUS_STATES state);

        /**
         * cameraReady follows a configured session; cameraLoaded follows an open or soft reset;
         * cameraUnloaded and cameraSoftUnloaded come before a reset.
         */
        void cameraReady();
        void cameraLoaded();
        void cameraUnloaded();
        void cameraSoftUnloaded();

        /**
         * Called on the UI thread with the preview size after a session configures.
         */
        void updateViewfinderDimensions(Size size, boolean hdr);

        void playSound(int sound);

        void faceFound(float offsetX, float offsetY, float scaleX, float scaleY);

        /**
         * The first set is the opened camera's characteristics, the second the active physical
         * camera's or null; the result is null for extension sessions.
         */
        void updateRealtimeValues(TotalCaptureResult result, CameraCharacteristics cameraCharacteristics,
                                  CameraCharacteristics cameraCharacteristics2, long captureDuration);

        /**
         * Level from 0 to about 1 from the audio timer; 0 resets the meter.
         */
        void audioLevelUpdated(float levelFactor);

        void videoStarted();
        void videoStopped();

        /**
         * Called around every capture start to animate the shutter.
         */
        void openVirtualShutter();
        void closeVirtualShutter();

        void lightPaintingStarted();
        void lightPaintingStopped();
        void lightPaintingSessionStarted();

        void setAnimateCameraRollThumbnailFlag();

        void timelapseStarted();
        void timelaseStopped();

        /**
         * Checked before automatic recovery from device errors.
         */
        boolean isOnViewfinder();

        /**
         * File length in bytes, sent at most once a second.
         */
        void updateVideoFileSize(long fileSize);

        void showJPEGLongShutterCooldownProgress();
        void hideJPEGLongShutterCooldownProgress();

        void showLongExposureProgressIndicator(int duration);
        void showLightPaintingCooldownProgressIndicator(int duration);

        /**
         * May return null; callers skip location tagging then.
         */
        Location getGPSLocation();
    }
}
