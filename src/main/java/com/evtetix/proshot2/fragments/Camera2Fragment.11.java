package com.evtetix.proshot2.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.location.Location;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;
import androidx.legacy.app.FragmentCompat;

import com.evtetix.proshot2.CameraRoll;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.ViewHistogram;
import com.evtetix.proshot2.utils.FileUtils;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.utils.renderscript.RsCameraPreviewRenderer;
import com.evtetix.proshot2.utils.renderscript.RsSurfaceRenderer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Camera2Fragment extends Fragment implements FragmentCompat.OnRequestPermissionsResultCallback {
    private CameraCharacteristics mCameraCharacteristics;
    private CameraMainActivityInterface mCameraMainActivityInterface;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private CaptureRequest mPreviewRequest;
    private Handler mBackgroundHandler;
    private CameraCaptureSession mCaptureSession;
    private Surface persistentVideoSurface;
    private RsSurfaceRenderer mProcessingViewfinderRenderer;
    private Size mVideoSize;
    private TotalCaptureResult mMostRecentTotalCaptureResult = null;

    /**
     * Pending saves, decremented in imageSaved.
     */
    private int numJPEGProcessing = 0;
    private int numRAWProcessing = 0;
    /**
     * Milliseconds before the preview restarts after a light painting long exposure.
     */
    private int lightPaintingHardwareCleanupAfterLongExposureDelay = 500;
    boolean systemOnPauseCalled = false;
    private boolean disableRenderscriptViewHack = false;

    // Video capture
    private boolean mIsVideoSessionActive = false;
    private boolean mIsRecordingVideo = false;
    private boolean isVideoPaused = false;
    private MediaRecorder mMediaRecorder = null;
    private String mVideoAbsolutePath = null;
    private DocumentFile mVideoDocumentFile = null;
    /**
     * Orientation hint given to the most recent recorder setup.
     */
    int mediaRecorderOrientation = 0;

    /**
     * Volatile because the scanner callbacks and background handler write these from other
     * threads.
     */
    volatile boolean hasMediaScannerFinished = false;
    volatile boolean skipNotifyChange = false;
    boolean shouldNotifyURIChangeOnReturn = false;
    Uri uriToNotifyOnReturn = null;

    /**
     * MediaRecorder only accepts these calls in a fixed order: sources first, then output format,
     * then encoders, output file, sizes and rates, and prepare() last. Reordering them throws
     * IllegalStateException. Returns without touching the recorder when the fragment is not
     * attached to an activity.
     */
    private void setUpMediaRecorder() throws IllegalStateException, IOException {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

        boolean audioPermissionGranted = activity.checkSelfPermission(Globals.OPTIONAL_PERMISSION_RECORD_AUDIO[0])
                == PackageManager.PERMISSION_GRANTED;

        // Audio rate, channel and encoder settings are applied only when a source was set. Without
        // a permission or in timelapse the file has no audio track.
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
                // MIC_BITRATE is stored in kbps and converted to bps, so 320 becomes 320000.
                // MIC_KHZ is passed unchanged to setAudioSamplingRate, which takes Hz.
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
        long maxFileSize = 0;
        // From Android R (API 30) the limit is 15.99 GB. Before that it is 3,990,000,000 bytes,
        // just under 2^32 = 4,294,967,296.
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
            if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
                resetCamera(false, false);
            }
        });

        if (Globals.currentDriveMode == 4) {
            int timelapseFPS = Utils.getTimelapseVideoFPS();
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
            // setCaptureRate takes frames per second, so the interval is treated as seconds
            // between frames. For example, an interval of 2 gives 0.5. The stored index must lie
            // within timelapseIntervalIntArray.
            float fraction = 1 / Float.valueOf(Utils.timelapseIntervalIntArray[userTimelapseIntervalIndex]);
            mMediaRecorder.setCaptureRate(fraction);
            mMediaRecorder.setVideoFrameRate(timelapseFPS);
        } else {
            mMediaRecorder.setVideoFrameRate(Utils.getVideoFPS());
        }

        int videoBitrate = Utils.getVideoBitrate();
        mMediaRecorder.setVideoEncodingBitRate(videoBitrate);

        mMediaRecorder.setVideoSize(mVideoSize.getWidth(), mVideoSize.getHeight());

        // Saves the hint so later code knows the orientation the current file was recorded with.
        mMediaRecorder.setOrientationHint(mediaRecorderOrientation =
                getRotationInDegreesForCurrentOrientation());

        // The persistent surface must be set before prepare(). Using one surface across recordings
        // lets the capture session keep the same video target.
        mMediaRecorder.setInputSurface(persistentVideoSurface);

        mMediaRecorder.prepare();

        if (mCameraMainActivityInterface != null) {
            // Resets the audio level meter before recording starts.
            mCameraMainActivityInterface.audioLevelUpdated(0);
        }
    }

    /**
     * reset() returns the recorder to its initial state, so the full setup must run again. A
     * failing reset is only logged; exceptions from the setup propagate to the caller.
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
     * The date pattern comes from the FILENAME_FORMAT preference. A bracketIndex of 0 or less adds
     * nothing, and prefix is appended at the end. For example, a formatted "A" with index 3 and
     * prefix "_X" gives "A_3_X".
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
     * Same as getMediaFileForImage for MP4 video. A failure in the default folder reports a
     * different code than one in the custom folder.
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

    /**
     * RAW types decrement the RAW counter, and -1 decrements neither counter. Every call still
     * triggers a media scan.
     */
    public void imageSaved(DocumentFile file, int extraSettingCaptured) {
        // 32, 37, 38 and 36 are the RAW capture types
        if (extraSettingCaptured == 32 ||
                extraSettingCaptured == 37 ||
                extraSettingCaptured == 38 ||
                extraSettingCaptured == 36) {
            numRAWProcessing--;
        } else if (extraSettingCaptured != -1) {
            numJPEGProcessing--;
        }

        // Force a media scan on the file
        alertMediaScanner(file);
    }

    /**
     * Starts media scans for a saved file and schedules a camera roll reload. The reload delay is
     * 100 ms by default, 300 ms for a custom folder, and 200 ms more below API 30. A custom folder
     * on API 29 therefore waits 500 ms. A null file shows error 0xA001 and schedules nothing.
     */
    private void alertMediaScanner(DocumentFile file) {
        final Activity activity = getActivity();
        if (file == null) {
            Utils.ProShotDialog dialog = Utils.ProShotDialog.newInstance("", getString(R.string.camera_error) + "\n0xA001\nFile is null.");
            dialog.show(getChildFragmentManager(), "dialog");
        } else {
            // Both flags are cleared per file. The scan callback sets one, and the delayed reload
            // sets the other just before reloading.
            hasMediaScannerFinished = skipNotifyChange = false;
            String path = file.getUri().getPath();
            final boolean isSaveToCustomLocationEnabled = Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER");
            if (path != null) {
                Globals.hasCapturedMediaSinceResuming = true;
                if (Globals.isLaunchedUnderLock) {
                    CameraRoll.getInstance().underLockMediaAdded();
                }
                // A custom location is a tree URI, so its real file system path is scanned as
                // well. That scan runs 200 ms later on the background handler, or at once when no
                // handler exists.
                if (isSaveToCustomLocationEnabled) {
                    // Also scan the real file system path of the custom location file
                    Runnable runnable = () -> {
                        try {
                            MediaScannerConnection.scanFile(activity, new String[] {FileUtils.getDocumentFileRealPath(activity, file).getPath()}, null, (path2, uri) -> {
                                try {
                                    if (Build.VERSION.SDK_INT < 30) {
                                        if (path2 != null && !path2.isEmpty()) {
                                            Uri uri3 = Uri.parse(path2);
                                            try {
                                                activity.getContentResolver().notifyChange(uri3, null);
                                            } catch (Exception e) {
                                                // notifyChange failures after onPause are kept so
                                                // the change can be sent when the app returns.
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
     * Reads the AE mode of the live preview request, not the user setting. Returns false without a
     * builder or flash unit.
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
     * Checks the user's chosen flash setting rather than what the preview request currently uses.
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
     * High-speed sessions are used only for non-timelapse video with a high-speed mode selected
     * and no video hack set.
     */
    public boolean shouldUseConstrainedHighSpeedCaptureSession() {
        return mIsVideoSessionActive && Globals.currentDriveMode != 4 &&
                Utils.isHighSpeedVideoSelected(mCameraCharacteristics) && !Utils.isVideoHackSetForCurrentMode();
    }

    /**
     * Returns the new paused state, or false if the recorder call throws. MediaRecorder pause and
     * resume require API 24.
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
     * Runs on the background handler. It clears the camera values, stops repeating and aborts
     * captures, then restarts the preview after lightPaintingHardwareCleanupAfterLongExposureDelay
     * ms. The restart is scheduled even when there is no session or the cleanup failed.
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

    private boolean isBracketMode() {
        // Drive mode 0 is photo
        return Globals.currentDriveMode == 0 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_PHOTO_MODE") ==
                Utils.PHOTO_MODES.BRACKET.getValue();
    }

    /**
     * A null cameraProperties does not block the processed viewfinder. Only an explicit lack of
     * support does.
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
     * Camera2 reports focus distances in diopters, where 0 is infinity and the minimum focus
     * distance is the largest value. The result is 100 at infinity and 0 at the closest focus. For
     * example, a minimum of 10 and a current distance of 2.5 give (1 - 2.5/10) * 100 = 75. Returns
     * null when no capture result has arrived yet, or when the lens is uncalibrated and manual
     * focus is off.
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
                // Clamps the current distance to the minimum so the position never goes below 0.
                float smallerDistance = Math.min((float)mCameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE),
                        mMostRecentTotalCaptureResult.get(CaptureResult.LENS_FOCUS_DISTANCE));

                // Focus position as a number from 0 to 100
                return distanceIndex != 0 ? (int)((1.0f - smallerDistance / distanceIndex) * (float)100) : 0;
            }
        }
        return null;
    }

    /**
     * Assumes the renderer is an RsCameraPreviewRenderer.
     */
    public void focusPeakingColorUpdated() {
        if (mProcessingViewfinderRenderer != null) {
            ((RsCameraPreviewRenderer) mProcessingViewfinderRenderer).updateFocusPeakingColor();
        }
    }

    /**
     * Callbacks the host activity provides to this fragment.
     */
    public interface CameraMainActivityInterface {
        int getOrientation();

        ViewHistogram getHistogramView();

        View getRootView();

        void updateCameraFocusState(Utils.FOCUS_STATES state);

        void cameraReady();
        void cameraLoaded();
        void cameraUnloaded();
        void cameraSoftUnloaded();

        void updateViewfinderDimensions(Size size, boolean hdr);

        void playSound(int sound);

        void faceFound(float offsetX, float offsetY, float scaleX, float scaleY);

        void updateRealtimeValues(TotalCaptureResult result, CameraCharacteristics cameraCharacteristics,
                                  CameraCharacteristics cameraCharacteristics2, long captureDuration);

        void audioLevelUpdated(float levelFactor);

        void videoStarted();
        void videoStopped();

        void openVirtualShutter();
        void closeVirtualShutter();

        void lightPaintingStarted();
        void lightPaintingStopped();
        void lightPaintingSessionStarted();

        void setAnimateCameraRollThumbnailFlag();

        void timelapseStarted();
        void timelaseStopped();

        boolean isOnViewfinder();

        void updateVideoFileSize(long fileSize);

        void showJPEGLongShutterCooldownProgress();
        void hideJPEGLongShutterCooldownProgress();

        void showLongExposureProgressIndicator(int duration);
        void showLightPaintingCooldownProgressIndicator(int duration);

        Location getGPSLocation();
    }
}
