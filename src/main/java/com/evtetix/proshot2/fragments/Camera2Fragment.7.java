package com.evtetix.proshot2.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraExtensionSession;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.location.Location;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.legacy.app.FragmentCompat;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.FileUtils;
import com.evtetix.proshot2.utils.Utils;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fragment that builds and issues still captures on either a regular capture session or a camera
 * extension session. Images are saved later through saveImage().
 */
public class Camera2Fragment extends Fragment implements FragmentCompat.OnRequestPermissionsResultCallback {
    private CameraCaptureSession mCaptureSession;
    private CameraExtensionSession mExtensionSession;
    private CameraDevice mCameraDevice;

    private Handler mBackgroundHandler;
    private CameraMainActivityInterface mCameraMainActivityInterface;

    private ImageReader mImageReader;
    private ImageReader mImageReaderRAW;

    private CaptureRequest mPreviewRequest;
    private long timeAtStartOfCapture = 0;

    /**
     * Count of images handed to the readers and not yet finished. capturePhoto refuses new shots
     * at 6 JPEG or 4 RAW.
     */
    private int numJPEGProcessing = 0;
    private int numRAWProcessing = 0;

    int defaultPhotoFormat = ImageFormat.JPEG;

    boolean forceFocusFlag = false;

    private boolean mIsRecordingVideo = false;

    /**
     * One entry is added per expected image when a request completes, just before saveImage() is
     * called for it.
     */
    ArrayList<Utils.ProShotCaptureResult> mImagesCaptureResultArrayList = new ArrayList<>();

    /**
     * Output files are reserved here before the image data arrives. A failed capture drops the
     * newest entry again.
     */
    ArrayList<DocumentFile> mJpegFilenamesArrayList = new ArrayList<>();
    ArrayList<DocumentFile> mDNGFilenamesArrayList = new ArrayList<>();

    private int mState = 0;

    /**
     * Builds the still request, reserves an output file per expected image, and submits either a
     * single capture or a bracketed burst. Any exception is reported to the user as a dialog with
     * code 0xA111 instead of being thrown.
     */
    private void capturePhoto() {
        // While a forced focus is pending, the shot is dropped and the state is reset to 0 rather
        // than left at the capture value.
        if (forceFocusFlag) {
            mState = 0;
            return;
        }
        try {
            final Activity activity = getActivity();
            // state 6: a capture is already in progress
            if (null == activity || null == mCameraDevice || (mCaptureSession == null && mExtensionSession == null) || (mState == 6)) {
                return;
            }
            // Checked before the state changes, so a full buffer leaves mState untouched and a
            // later press can still try again.
            if (numJPEGProcessing >= 6 || numRAWProcessing >= 4) {
                Utils.showToast("Buffer full", activity);
                return;
            }
            // Set before any request is built, so repeated presses are ignored by the state 6
            // check above.
            mState = 6;

            // Brackets apply only in drive mode 0. Every other drive mode shoots a single frame
            // even if bracket mode is selected.
            int bracketCaptureCount = 1;
            if (Globals.currentDriveMode == 0) {
                if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_PHOTO_MODE") == Utils.PHOTO_MODES.BRACKET.getValue()) {
                    bracketCaptureCount = Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_FRAME_COUNT");
                }
            }

            final CaptureRequest.Builder captureBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT,
                    CameraMetadata.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);

            setCameraValues(captureBuilder, getECOffset(0), true);
            // With manual focus, autofocus is turned off and the preview's focus distance is
            // copied, so the still is focused where the preview was.
            if (Globals.isManualFocusEnabled) {
                captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                captureBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE,
                        mPreviewRequest.get(CaptureRequest.LENS_FOCUS_DISTANCE));
            }
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, getRotationInDegreesForCurrentOrientation());
            // The JPEG quality key takes a Byte, so the int preference is narrowed here.
            captureBuilder.set(CaptureRequest.JPEG_QUALITY, (byte) Globals.userPrefs.getUserPrefsInt("USER_PREFS_JPEG_QUALITY"));
            // GPS tagging is skipped for extension sessions. A failure to get the location is
            // logged and does not stop the capture.
            if (Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_USE_LOCATION") && mCameraMainActivityInterface != null && !Globals.useExtensionSession) {
                try {
                    Location loc = mCameraMainActivityInterface.getGPSLocation();
                    if (loc != null) {
                        loc.setTime(System.currentTimeMillis() / 1000);
                        captureBuilder.set(CaptureRequest.JPEG_GPS_LOCATION, loc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // number of images expected per completed capture
            int numTargets = 0;

            // JPEG image capture
            if (!Utils.cameraProperties.useRAWJPEGHack &&
                    Utils.cameraProperties.supportsRAW && Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE") == 2) {
                // RAW only, no JPEG
            } else {
                captureBuilder.addTarget(mImageReader.getSurface());

                // Each bracket frame reserves its own file. The name is tried without a suffix,
                // then with suffix i+1, then with a random suffix from Utils.randInt(i+1, 99). The
                // random name is not checked again.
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

                if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_PHOTO_MODE") == Utils.PHOTO_MODES.HDR.getValue()
                        && Utils.cameraProperties.sceneModes.contains(CameraMetadata.CONTROL_SCENE_MODE_HDR)) {
                    // use HDR if it is available and the user is in HDR mode
                    captureBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_USE_SCENE_MODE);
                    captureBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, CameraMetadata.CONTROL_SCENE_MODE_HDR);
                }
            }

            // RAW image capture
            if (Utils.cameraProperties.supportsRAW && Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE") > 1) {
                // Format mode 2 with RAW support adds only this RAW target, since the JPEG block
                // above is skipped in that case. Higher modes add it alongside the JPEG target.
                captureBuilder.addTarget(mImageReaderRAW.getSurface());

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
            // This base request uses an exposure offset of 0. Each build() captures the builder's
            // current settings, so later changes to the builder do not alter requests already in
            // the list.
            bracketedCaptures.add(captureBuilder.build());

            // Frames are ordered from brightest to darkest, with b taken from bracketArray at the
            // saved index. For 3 frames the order is +b, 0, -b. Counts other than 2, 3, 5 and 7
            // leave only the base request.
            if (bracketCaptureCount > 1) {
                // Two frames drop the 0 offset request, leaving only +b and -b.
                if (bracketCaptureCount == 2) bracketedCaptures.clear();
                if (bracketCaptureCount <= 3) {
                    setCameraValues(captureBuilder, 1F * Utils.cameraProperties.bracketArray.get(Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX")).floatValue(), true);
                    bracketedCaptures.add(0, captureBuilder.build());
                    setCameraValues(captureBuilder, -1F * Utils.cameraProperties.bracketArray.get(Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX")).floatValue(), true);
                    bracketedCaptures.add(captureBuilder.build());
                }
                else if (bracketCaptureCount == 5) {
                    // For 5 frames with b = 2, the offsets are +2, +1, 0, -1, -2.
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
                    // For 7 frames with b = 3, the offsets are +3, +2, +1, 0, -1, -2, -3.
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

            // Copied into a final local so the callbacks below can read it.
            final int numTargets_final = numTargets;

            CameraCaptureSession.CaptureCallback CaptureCallback
                    = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
                    super.onCaptureStarted(session, request, timestamp, frameNumber);
                    // A shutter sound the device requires is played even when the preference is
                    // off. Drive mode 4 never plays it here.
                    if ((Utils.cameraProperties.requiresShutterSound || Globals.userPrefs.getUserPrefsInt("USER_PREFS_PLAY_SHUTTER_NOISE") == 1)
                            && Globals.currentDriveMode != 4)
                        mCameraMainActivityInterface.playSound(R.raw.camera_shutter_up1);
                    timeAtStartOfCapture = new Date().getTime();
                    if (mCameraMainActivityInterface != null && !Utils.isLongExposure()) {
                        mCameraMainActivityInterface.closeVirtualShutter();
                    }
                    // For long exposures the virtual shutter stays closed and is reopened in
                    // onCaptureSequenceCompleted instead.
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
                    // Runs once per completed request, so a burst of three frames adds three to
                    // the shot count.
                    int numShotsTaken = Globals.userPrefs.getUserPrefsInt("USER_VALUE_NUM_SHOTS_TAKEN") + 1;
                    Globals.userPrefs.setUserPrefsInt("USER_VALUE_NUM_SHOTS_TAKEN", numShotsTaken);

                    if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_PLAY_SHUTTER_NOISE") == 2
                            && (Globals.currentDriveMode != 4 || Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") != 0)
                    )
                        Utils.vibrateTap(null, getContext(), mIsRecordingVideo, true);

                    // Each completed request queues numTargets_final results, and saveImage() is
                    // called once for each of them.
                    for (int captureIndex = 0; captureIndex < numTargets_final; captureIndex++) {
                        mImagesCaptureResultArrayList.add(new Utils.ProShotCaptureResult(result));
                        Camera2Fragment.this.saveImage();
                    }
                }

                @Override
                public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session, int sequenceId, long frameNumber) {
                    super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
                    // Focus is released only after the whole sequence has completed, not after
                    // each frame of a burst.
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
                    if (failure.wasImageCaptured()){
                        Log.e("ProShot", "captured but failed");
                    }
                    Log.e("ProShot",  "Fail reason: " + failure.getReason());

                    // Removes the most recently reserved JPEG file. The size check makes this a
                    // no-op when the list is empty.
                    if (!(Utils.cameraProperties.supportsRAW && Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE") == 2) ||
                            (Globals.currentDriveMode == 4 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 0)
                    ) {
                        if (mJpegFilenamesArrayList != null && mJpegFilenamesArrayList.size() > 0)
                            mJpegFilenamesArrayList.remove(mJpegFilenamesArrayList.size()-1);
                    }
                    if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE") > 1) {
                        mDNGFilenamesArrayList.remove(mDNGFilenamesArrayList.size()-1);
                    }
                    if (mCameraMainActivityInterface != null) {
                        mCameraMainActivityInterface.openVirtualShutter();
                        mCameraMainActivityInterface.hideJPEGLongShutterCooldownProgress();
                    }
                    unlockFocus(false);
                }
            };

            CameraExtensionSession.ExtensionCaptureCallback extensionCaptureCallback = null;
            // Extension session callbacks exist only from API level 31. Below that the callback
            // stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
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
                            // The extension callback provides no TotalCaptureResult, so results
                            // are queued with null. The shot count is increased once per sequence
                            // here.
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

            if (Utils.isLongExposure()) {
                if (mCameraMainActivityInterface != null
                        && Utils.isLongExposure()
                        && Globals.currentDriveMode != 4) {
                    mCameraMainActivityInterface.closeVirtualShutter();
                }

                // The shutter value is divided by 1,000,000 and truncated, then raised to at least
                // 2. For example, 1,500,000 becomes 1 and then 2.
                int shutterValue = (int) (Utils.getShutterValueFromIndex(Utils.getCameraModeSettings(Globals.currentCameraMode).shutterIndex) / 1000000);
                shutterValue = Math.max(2, shutterValue);
                // set dynamic shutter progress indicator max duration
                mCameraMainActivityInterface.showLongExposureProgressIndicator(shutterValue);
            }

            // A single frame may go to either session type. A bracketed burst is always sent on
            // mCaptureSession.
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
}
