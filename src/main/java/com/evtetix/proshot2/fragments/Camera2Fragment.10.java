package com.evtetix.proshot2.fragments;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.TotalCaptureResult;
import android.media.MediaRecorder;
import android.os.Handler;

import androidx.documentfile.provider.DocumentFile;
import androidx.legacy.app.FragmentCompat;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.utils.renderscript.RsCameraPreviewRenderer;
import com.evtetix.proshot2.utils.renderscript.RsSurfaceRenderer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Camera2Fragment extends Fragment implements FragmentCompat.OnRequestPermissionsResultCallback {
    private CameraCaptureSession mCaptureSession;
    private TotalCaptureResult mMostRecentTotalCaptureResult = null;

    private int lightPaintingHardwareCleanupAfterLongExposureDelay = 500;
    boolean videoConfigCameraButtonLock = false;

    private boolean mIsLightPaintingRunning = false;
    private Timer mLightPaintingTimer = new Timer();
    Date timeAtLightPaintingStart = new Date();

    private Timer mTimelapseTimer = new Timer();
    private Date mTimelapseStartTime = new Date();
    private int mTimelapseFrameCount = 0;
    private Date mTimeAtNextTimelapseTick = new Date();
    private boolean mIsTimelapseRunning = false;

    private boolean mIsVideoSessionActive = false;
    private boolean mIsRecordingVideo = false ;
    private boolean isVideoPaused = false;
    private boolean hasVideoRecordingStarted = false;
    private MediaRecorder mMediaRecorder = null;
    private DocumentFile mVideoDocumentFile = null;
    private Timer videoTimer = new Timer();
    private Timer audioTimer = new Timer();
    private Date timeAtVideoStart = new Date();
    private Date timeAtLastVideoFileSizeUpdate = new Date();
    private boolean videoShortcutFlag = false;

    private Handler mBackgroundHandler;

    private int mState = 0;

    private RsSurfaceRenderer mProcessingViewfinderRenderer;

    private CameraMainActivityInterface mCameraMainActivityInterface;

    // *****************************************************************************************************
    // Light painting button pressed. Toggles light painting; on stop, the accumulated frame is saved.
    ArrayList<Utils.ProShotCaptureResult> mImagesCaptureResultArrayList = new ArrayList<Utils.ProShotCaptureResult>();
    private void startStopLightPainting() {
        // Every press flips the state; the renderer is told before the timer starts.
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
            // The shot counter grows on every stop, even when no bitmap is saved.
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

                // Cooldown is twice the cleanup delay plus 100 plus the shutter time in
                // milliseconds, floored at 2. Example: a 1 s shutter (1,000,000,000 ns) gives
                // 500*2 + 100 + 1000 = 2100.
                int cooldownTime = Math.max(2, lightPaintingHardwareCleanupAfterLongExposureDelay*2 + 100 + (int)(shutterSpeedNs/1000000) );
                mCameraMainActivityInterface.showLightPaintingCooldownProgressIndicator(cooldownTime);
            }

            Bitmap bmp = null;
            // Exact class comparison, so subclasses of RsCameraPreviewRenderer give no bitmap.
            if(mProcessingViewfinderRenderer.getClass() == RsCameraPreviewRenderer.class)
                bmp = ((RsCameraPreviewRenderer)mProcessingViewfinderRenderer).getAccumulationBitmap();

            if(bmp!=null) {
                // Add most recent total capture result (after shot is taken)
                Utils.ProShotCaptureResult pscr = new Utils.ProShotCaptureResult(mMostRecentTotalCaptureResult);
                // Stores whole seconds since light painting started; integer division truncates,
                // so 2999 ms gives "2".
                pscr.shutter = (new Date().getTime() - timeAtLightPaintingStart.getTime())/1000 + "";
                mImagesCaptureResultArrayList.add(pscr);

                String imageFileName = getMediaFileName(".jpg", 0);
                DocumentFile lightPaintingWorkingFile = getMediaFileForImage(imageFileName, "jpg");

                saveImage(bmp, lightPaintingWorkingFile);
            }

            // Hardware cleanup
            if(Utils.isLongExposure()) {
                lightPaintingHardwareCleanupAfterLongExposure();
            }

            // The renderer flag is cleared only after the accumulation bitmap was read and saved.
            if(mProcessingViewfinderRenderer!=null)
                ((RsCameraPreviewRenderer)mProcessingViewfinderRenderer).isLightPaintingRunning = mIsLightPaintingRunning;
        }
    }


    // *****************************************************************************************************
    // Start stop timelapse
    private void startStopTimelapse(boolean hardStop, boolean shouldResetCamera) {
        mIsTimelapseRunning = !mIsTimelapseRunning;
        // A hard stop always ends in the stopped state, whatever the toggle gave.
        if(hardStop) mIsTimelapseRunning = false;

        // Start timelapse recording
        if(mIsTimelapseRunning) {
            // Setup timelapse for images
            setupTimelapseTimer();
        } else {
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

    private void setupTimelapseTimer(){
        mTimelapseStartTime = new Date();
        timeAtLastVideoFileSizeUpdate = new Date();
        mTimelapseFrameCount = 0;

        mTimeAtNextTimelapseTick = new Date();

        // The interval table holds seconds, converted here to milliseconds (an entry of 5 gives
        // 5000). The index is read once, so changing the preference does not affect a running
        // timer.
        final int timeToAdd = Utils.timelapseIntervalIntArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_INTERVAL_INDEX")] * 1000;
        // The first tick is due immediately, so the first frame comes on the first poll, about 100
        // ms after start.
        mTimeAtNextTimelapseTick.setTime(new Date().getTime());

        mTimelapseTimer = new Timer();
        // The task polls every 100 ms, so frame timing is accurate only to about 100 ms.
        mTimelapseTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (mTimelapseTimer == null) {
                    this.cancel();
                }

                // This is the current time minus the scheduled tick, so it is zero or positive
                // once the tick is due or overdue.
                long millisToNextTimelapseFrame = new Date().getTime() - mTimeAtNextTimelapseTick.getTime();
                boolean shouldTakePhoto = millisToNextTimelapseFrame >= 0;

                // Take photo/video
                if(shouldTakePhoto && mBackgroundHandler!=null)  {
                    // The next tick advances from the scheduled time, not from now, so frames do
                    // not drift. If polling fell behind by several intervals, later polls fire
                    // back to back until the schedule catches up.
                    mTimeAtNextTimelapseTick.setTime(mTimeAtNextTimelapseTick.getTime() + timeToAdd);

                    // 0 = photo timelapse
                    if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 0) {
                        // The state is set before the capture is posted, so it is already in place
                        // when capturePhoto runs on the background handler.
                        mState = 4;
                        mBackgroundHandler.post(() -> capturePhoto());
                    } else {
                        mCameraMainActivityInterface.closeVirtualShutter();
                        mBackgroundHandler.post(() -> {
                            mCameraMainActivityInterface.openVirtualShutter();
                        });
                    }

                    mTimelapseFrameCount++;
                }

                // In video timelapse mode the timelapse timer also reports the file size, at most
                // once per second.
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
        if (isVideoPreviewActive) {
            // Stop/ restart preview
            if (mIsVideoSessionActive) {
                // If nothing has been recorded, the prepared file is dropped and the recorder
                // reset. Otherwise recording is hard-stopped and the recorder set up again.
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
        // Stops the recorder without reset, so the file is finished before the camera is reset.
        if (mIsVideoSessionActive) {
            // Hard stop any files that might be recording
            startStopVideo(true, false);

            mIsVideoSessionActive = false;
            resetCamera(false, false);
        }

        // Cancel any active timers
        if (audioTimer != null) {
            audioTimer.cancel();
            // Nulled so the cancelled timer is not cancelled again here. videoUISetup always
            // creates a new one.
            audioTimer = null;

            // Reset level
            if (mCameraMainActivityInterface != null) {
                mCameraMainActivityInterface.audioLevelUpdated(0);
            }
        }
    }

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
        // New timers are needed because a cancelled Timer cannot schedule tasks again.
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
                            // If reading the amplitude fails, the tick is skipped and the previous
                            // level stays on screen.
                            return;
                        }
                        // Maps the peak amplitude (0 to 32767) to about 0 to 1 on a square-root
                        // curve. Example: 8192 gives 2.25, then 1.5, then 0.5; 32767 gives about
                        // 1.0. getMaxAmplitude returns the peak since the previous call, so each
                        // tick reports its own 100 ms window.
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

    private void startStopVideo(boolean hardStop, boolean shouldResetCamera) {
        // This locks out button input to prevent issues with too many actions
        videoConfigCameraButtonLock = true;

        mIsRecordingVideo = !mIsRecordingVideo ;

        if(hardStop) mIsRecordingVideo = false;

        // IF MEDIA RECORDER WAS ALREADY RUNNING BUT WE'RE NOW WE'RE TRYING TO STOP IT
        if (!mIsRecordingVideo) {
            // Increment count
            if(hasVideoRecordingStarted) {
                int numShotsTaken = Globals.userPrefs.getUserPrefsInt("USER_VALUE_NUM_SHOTS_TAKEN");
                numShotsTaken++;
                Globals.userPrefs.setUserPrefsInt("USER_VALUE_NUM_SHOTS_TAKEN", numShotsTaken);
            }

            // Reset or stop the media recorder
            try {
                // reset clears the recorder's configuration, so setUpMediaRecorder must run again
                // below. stop finishes the file instead.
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
                alertMediaScanner(mVideoDocumentFile);
            }

            // Clears all recording state so the next toggle starts fresh.
            mVideoDocumentFile = null;
            hasVideoRecordingStarted = false;
            mIsRecordingVideo = false;
            isVideoPaused = false;

            // START AGAIN
            if(shouldResetCamera) {
                try {
                    setUpMediaRecorder();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The lock is released here and taken again below while the start runs on the background
        // handler.
        videoConfigCameraButtonLock = false;

        // Recording Starting
        if (!hardStop) {
            // START RECORDING
            if (mIsRecordingVideo) {
                videoConfigCameraButtonLock = true;

                mBackgroundHandler.post(() -> {
                    // Start recording
                    try {
                        // If start fails, the lock is released and the camera is reset, so
                        // recording stays unflagged.
                        mMediaRecorder.start();
                    } catch (IllegalStateException e) {
                        // Starting failed: release the lock and reset the camera
                        videoConfigCameraButtonLock = false;
                        resetCamera(false, false);
                        return;
                    }

                    // Set only after start succeeds. It decides on stop whether the count grows
                    // and whether the file is scanned or deleted.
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
                    videoConfigCameraButtonLock = true;
                    // Buttons stay locked for 1000 ms after the recorder is set up again.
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


}
