package com.evtetix.proshot2.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraExtensionSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.ExtensionSessionConfiguration;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import androidx.legacy.app.FragmentCompat;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.utils.HandlerExecutor;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.utils.renderscript.GreyscaleRsRenderer;
import com.evtetix.proshot2.utils.renderscript.RsCameraPreviewRenderer;
import com.evtetix.proshot2.utils.renderscript.RsRenderer;
import com.evtetix.proshot2.utils.renderscript.RsSurfaceRenderer;
import com.evtetix.proshot2.views.AutoFitTextureView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Camera2Fragment extends Fragment implements
        FragmentCompat.OnRequestPermissionsResultCallback {

    private CameraCharacteristics mCameraCharacteristics;
    private CameraMainActivityInterface mCameraMainActivityInterface;
    private Size mPreviewSize = new Size(1920, 1080);
    private Size mVideoSize;
    private AutoFitTextureView mTextureView;
    private int mPrevTextureWidth;
    private int mPrevTextureHeight;
    private ImageReader mImageReader;
    private CameraDevice mCameraDevice;
    private Handler mBackgroundHandler;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private CaptureRequest mPreviewRequest;
    private CameraCaptureSession mCaptureSession;
    int defaultPhotoFormat = ImageFormat.JPEG;
    Size sizeOfViewForFramesProcessing = new Size(0, 0);
    Date timeWhenCameraWasConfigured = new Date();
    private CameraExtensionSession mExtensionSession;
    private boolean mIsVideoSessionActive = false;
    private boolean disableRenderscriptViewHack = false;
    private RsSurfaceRenderer mProcessingViewfinderRenderer;
    private AutoFitTextureView mProcessingTextureView;
    private Surface mProcessingViewfinderNormalSurface;
    private ImageReader mImageReaderRAW;
    private boolean lowerHQPlusVideoBitrateHack = false;
    private MediaRecorder mMediaRecorder = null;
    private Surface persistentVideoSurface;
    private boolean videoShortcutFlag = false;

    /**
     * Builds the output surfaces for the current mode and opens a regular, constrained high speed
     * or extension session on them. softReset makes the configured callbacks also call
     * cameraLoaded(). When slomoOrForceConstrainedRunSetupAgainFlag is true, a video session gets
     * no recorder surface and is never created as constrained; it serves as a first pass before a
     * full rebuild.
     */
    private void createCameraPreviewSession(boolean softReset, boolean slomoOrForceConstrainedRunSetupAgainFlag) {
        try {
            if (null == mCameraDevice) {
                return;
            }
            // Only cleared outside video, so the flag set by the first video onConfigureFailed
            // survives the reset it triggers. Clearing it every time would let a failing video
            // session reset the camera forever.
            if (!mIsVideoSessionActive) {
                disableRenderscriptViewHack = false;
            }

            setupViewfinderTextureOrRenderscriptTexture();

            final SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
            // Without a texture there is nothing to preview into, so no session is created on this
            // call.
            if (surfaceTexture == null) {
                return;
            }
            // Must be set before the Surface is made from the texture so the camera delivers
            // frames at the preview size.
            surfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());

            if (mIsVideoSessionActive) {
                mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            } else {
                mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            }

            Surface previewSurface = new Surface(surfaceTexture);
            List<Surface> outputSurfaces = new ArrayList<>();
            int curMode = Globals.currentDriveMode;
            int useTimeLapseVideo = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO");
            // Reset on every build so a renderscript viewfinder from an earlier mode does not
            // carry over.
            Globals.isViewfinderARenderscriptView = false;

            // in these modes the processing renderer feeds the viewfinder instead of the camera
            if ((curMode == 1 || curMode == 3 || (curMode == 4 && useTimeLapseVideo == 1)) && canImageProcessingViewfinderBeUsed()) {
                Globals.isViewfinderARenderscriptView = true;
            } else {
                mPreviewRequestBuilder.addTarget(previewSurface);
                outputSurfaces.add(previewSurface);
            }

            // The processing renderer is attached whenever it can be used, also when the plain
            // preview is showing; clearBackgroundPixels below tells it which case it is in.
            if (canImageProcessingViewfinderBeUsed()) {
                // set up the renderscript processing viewfinder

                if (mProcessingViewfinderRenderer != null) {
                    // Each session gets a fresh renderer and input surface, so the old ones are
                    // shut down first; the fields are overwritten just below.
                    mProcessingViewfinderRenderer.shutdown();
                }
                if (mProcessingViewfinderNormalSurface != null) {
                    mProcessingViewfinderNormalSurface.release();
                }
                SurfaceTexture surfaceTexture2 = mProcessingTextureView.getSurfaceTexture();
                surfaceTexture2.setDefaultBufferSize(sizeOfViewForFramesProcessing.getWidth(), sizeOfViewForFramesProcessing.getHeight());
                Surface surfaceFromSurfaceTexture = new Surface(surfaceTexture2);

                mProcessingViewfinderRenderer = new RsCameraPreviewRenderer(Globals.rs, sizeOfViewForFramesProcessing.getWidth(), sizeOfViewForFramesProcessing.getHeight());

                // Reflective creation throws checked exceptions; they end up in the outer catch
                // and no session is created.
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
            // Photo sessions add still-capture readers; video sessions add the recorder surface
            // instead.
            if (!mIsVideoSessionActive) {
                if (Globals.currentDriveMode == 3 && Utils.cameraProperties.lightPaintingSupported) {
                    // light painting mode adds no capture surface here
                } else if (Globals.useExtensionSession) {
                    outputSurfaces.add(mImageReader.getSurface());
                } else if (!Utils.cameraProperties.supportsRAW) {
                    outputSurfaces.add(mImageReader.getSurface());
                } else {
                    int imgFormatMode = Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE");

                    // Modes 0 and 1 use the regular reader only, 2 uses RAW (plus the regular
                    // reader under useRAWJPEGHack), 3 and 4 use both. Any other value adds no
                    // capture surface.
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
                // A first-pass run skips the recorder, so that session only has preview outputs.
                if (!slomoOrForceConstrainedRunSetupAgainFlag) {
                    try {
                        // Setup a persistent Surface for our MediaRecorder
                        mMediaRecorder = new MediaRecorder();
                        if (persistentVideoSurface != null) {
                            persistentVideoSurface.release();
                        }
                        persistentVideoSurface = MediaCodec.createPersistentInputSurface();
                        setUpMediaRecorder();
                        outputSurfaces.add(persistentVideoSurface);
                        mPreviewRequestBuilder.addTarget(persistentVideoSurface);
                    } catch (Exception e) {
                        // Retries once, synchronously, with lowerHQPlusVideoBitrateHack set, when
                        // quality index is 2 or more and the reduced bitrate isn't already saved.
                        // Any other failure retries the whole build after 1 s, with no limit on
                        // attempts.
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

            // Reaching here means the retried recorder setup did not throw, so the reduced bitrate
            // is saved and the flag cleared for the next build.
            if (lowerHQPlusVideoBitrateHack) {
                // if a HQ+ lower bitrate hack was used and didn't throw an error, remember it to use it from now on
                Globals.userPrefs.setUserPrefsBoolean("REDUCE_VIDEO_HQ_PLUS_BITRATE_HACK", true);
                lowerHQPlusVideoBitrateHack = false;
            }

            CameraCaptureSession.StateCallback stateCallback = new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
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
                    // A regular session replaces any extension session; only one of the two fields
                    // is non-null after configuration.
                    mExtensionSession = null;
                    mCaptureSession = session;
                    try {
                        mPreviewRequest = mPreviewRequestBuilder.build();

                        int videoFps = Utils.getVideoFPS();
                        if (mIsVideoSessionActive && videoFps > 30 && Globals.currentDriveMode != 4) {
                            // First-pass run for a constrained mode: keep a plain preview going
                            // and rebuild 250 ms later with both flags false, which creates the
                            // constrained session (drive modes 1 and 2 only).
                            if (shouldUseConstrainedHighSpeedCaptureSession() && slomoOrForceConstrainedRunSetupAgainFlag) {
                                mBackgroundHandler.postDelayed(() -> createCameraPreviewSession(false, false), 250);
                                mCaptureSession.setRepeatingRequest(mPreviewRequest,
                                        mCaptureCallback, mBackgroundHandler);
                                return;
                            }

                            if (Utils.isHighSpeedVideoSelected(mCameraCharacteristics)) {
                                // pick the fps range from the high speed video configuration
                                StreamConfigurationMap map = mCameraCharacteristics.get(
                                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                                Range<Integer>[] highSpeedRanges = null;
                                try {
                                    // Throws when mVideoSize isn't a high speed size; a fixed
                                    // range is used only when the video hack is set, otherwise no
                                    // range is applied.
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

                                    // Widens the lower end down to the chosen fps, e.g. videoFps
                                    // 120 with a top range upper of 240 gives [120, 240].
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

                        // The cast relies on the session coming from
                        // createConstrainedHighSpeedCaptureSession; any failure here is only
                        // printed and the preview keeps its previous request.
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
                            // For 31–60 fps the preview is started first with the template range,
                            // then a second posted task picks a range and restarts it.
                            if (mIsVideoSessionActive && videoFps > 30 && videoFps <= 60 && Globals.currentDriveMode != 4) {
                                mBackgroundHandler.post(() -> {
                                    try {
                                        callAppropriateRepeatingMethod(mPreviewRequest, mBackgroundHandler);
                                        // Posted again so it runs after the first repeating
                                        // request on the same handler thread.
                                        mBackgroundHandler.post(() -> { // runs after the first repeating request has been issued
                                            if (mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES) != null) {
                                                Range<Integer>[] allRanges = mCameraCharacteristics.get(
                                                        CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                                                // Stays [videoFps, videoFps] if no search below
                                                // finds a match.
                                                Range<Integer> selectedFullFrameRateRange = new Range<>(videoFps, videoFps);
                                                // look for an exact range at the selected fps
                                                boolean foundFullFrameRateRange = false;
                                                // Search order: exact [fps, fps], then any range
                                                // ending at fps, then any ending at 60, then high
                                                // speed ranges. With 60 fps and ranges [15,30],
                                                // [30,60]: no exact match, so [30,60] is chosen. The
                                                // == tests unbox because videoFps is an int.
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
                                // Drive mode 4 keeps the template's default fps range.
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
                    // Photo sessions report readiness at once; video sessions report it further
                    // down, after the optional auto-start.
                    if (!mIsVideoSessionActive) {
                        if (softReset) {
                            mCameraMainActivityInterface.cameraLoaded();
                        }
                        mCameraMainActivityInterface.cameraReady();
                    }

                    if (Globals.currentDriveMode == 3) {
                        if (activity != null) {
                            activity.runOnUiThread(() -> mCameraMainActivityInterface.lightPaintingSessionStarted());
                        }
                    }
                    else if (mIsVideoSessionActive) {
                        try {
                            // Consumed here so a later session doesn't start recording again on
                            // its own.
                            if (videoShortcutFlag) {
                                videoShortcutFlag = false;
                                startStopVideo(false, false);
                            }
                        } catch (Exception ex) {
                            // retry starting the video shortly
                            ex.printStackTrace();
                            // The retry passes true as the first argument, unlike the shortcut
                            // start above.
                            mBackgroundHandler.postDelayed(() -> startStopVideo(true, false), 250);
                        }
                        if (softReset) {
                            mCameraMainActivityInterface.cameraLoaded();
                        }
                        mCameraMainActivityInterface.cameraReady();
                    }
                    // Cleared only by a successful regular session; it was set just before the
                    // session was requested.
                    Globals.renderscriptViewfinderLock = false;
                }

                @Override
                public void onActive(CameraCaptureSession session) {
                    super.onActive(session);
                }

                @Override
                public void onConfigureFailed(
                        CameraCaptureSession cameraCaptureSession) {
                    // First video failure: disable the renderscript viewfinder and reset once. A
                    // second failure falls through to the preference fallback below.
                    if (!disableRenderscriptViewHack && mIsVideoSessionActive) {
                        disableRenderscriptViewHack = true;
                        resetCamera(false, false);
                        return;
                    }
                    // Format mode is reset right away; the aspect ratio change and reset follow
                    // 500 ms later on the background handler.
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
            Utils.cameraProperties.midRes = Utils.getImageFormatResolution(mCameraCharacteristics, Globals.IMAGE_RESOLUTION_STATE.MID, defaultPhotoFormat);
            Utils.cameraProperties.lowRes = Utils.getImageFormatResolution(mCameraCharacteristics, Globals.IMAGE_RESOLUTION_STATE.LOW, defaultPhotoFormat);
            Utils.cameraProperties.optimizedHighRes = Utils.getImageFormatResolution(mCameraCharacteristics, Globals.IMAGE_RESOLUTION_STATE.OPTIMIZED_HIGH, defaultPhotoFormat);
            Utils.cameraProperties.ultraLowRes = Utils.getImageFormatResolution(mCameraCharacteristics, Globals.IMAGE_RESOLUTION_STATE.ULTRA_LOW, defaultPhotoFormat);

            // Held from here until onConfigured clears it; onConfigureFailed and the extension
            // callback leave it set.
            Globals.renderscriptViewfinderLock = true;
            // Constrained sessions only for drive modes 1 and 2, and never on a first-pass run.
            if (shouldUseConstrainedHighSpeedCaptureSession() && !slomoOrForceConstrainedRunSetupAgainFlag && (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2)) {
                mCameraDevice.createConstrainedHighSpeedCaptureSession(outputSurfaces,
                        stateCallback, mBackgroundHandler);
            } else {
                // Extension sessions need API 31 (S); otherwise a regular session is used even
                // when useExtensionSession is set.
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
                            // The extension session replaces any regular one, so mCaptureSession
                            // is cleared.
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
                    // Callbacks run on the background handler through the executor wrapper.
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
}
