package com.evtetix.proshot2.fragments;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.ViewCameraButton;
import com.evtetix.proshot2.ViewCameraButtonInner;
import com.evtetix.proshot2.utils.Utils;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CameraUIFragment extends ProShotViewPagerFragment {

    private Context mContext;
    private UIMainActivityInterface mUIMainActivityInterface;
    Handler mHandler;
    Timer timelapseTimer;

    /**
     * The post-video restore steps wait on this flag.
     */
    private boolean isCameraHardwareReady = false;
    /**
     * While true, audio level updates are ignored.
     */
    private boolean settingUpUI = true;

    //region View vars

    //region Main Buttons
    ImageView videoShortcutButton;
    ViewCameraButton cameraButton;
    ViewCameraButtonInner cameraButtonInner;
    ImageView shutterPreviewButton;
    //endregion

    //region Drive Mode UI

    TextView driveModeButtonText;
    TextView driveModeButtonTextCopy;
    ImageView singleShootingButton;
    ImageView hdrShootingButton;
    ImageView bracketShootingButton;

    //endregion

    //region Photo Mode UI
    LinearLayout imagePlusButton;
    TextView imagePlusButtonValue;
    //endregion

    //region Sharpness Mode UI ("Edge" setting but called "Sharpness" in the UI)
    LinearLayout sharpnessButton;
    TextView sharpnessButtonText;
    //endregion

    //region Bracket mode UI
    LinearLayout bracketingFramesButtonsContainer;
    LinearLayout bracketingExposureContainer;
    TextView bracketText;
    SeekBar bracketingSeekBar;
    Button bracket2FramesButton;
    Button bracket3FramesButton;
    Button bracket5FramesButton;
    Button bracket7FramesButton;
    //endregion

    //region Timelapse mode UI
    FrameLayout videoFileSizeAndFormatAbbreviatedContainer;
    TextView videoFileSizeText;
    TextView videoFormatText;
    TextView h264FormatButton;
    TextView h265FormatButton;
    //endregion

    //region Light painting mode UI

    LinearLayout lightPaintingLightModeButton;
    LinearLayout lightPaintingWaterModeButton;
    LinearLayout lightPaintingStarsModeButton;
    LinearLayout lightPaintingBulbModeButton;
    Button lightPaintingLowResButton;
    Button lightPaintingHighResButton;
    Button lightPaintingMaxResButton;
    Button lightPaintingLengthText;
    SeekBar lightPaintingLengthSeekBar;
    TextView lightPaintingTimeElapsedText;
    //endregion

    //region Other Misc UI
    FrameLayout mainContainer;
    FrameLayout viewfinderTouchArea;
    FrameLayout pauseButton;
    View audioBar;
    View audioBarPortrait;
    TextView topPillTimeText;
    FrameLayout topScreenInfoPill;
    TextView topScreenInfoPillModeExtraText;
    //endregion

    //endregion



    //region Timelapse Functions

    public void timelapseStopped() {
        updateTopPillAreaAndMiscUI();
        reenableButtonsForSpecialModes();
        cameraButton.clearAnimation();
        enableButton(new View[] {videoShortcutButton});
        videoFileSizeAndFormatAbbreviatedContainer.setVisibility(View.GONE);
        // The format menu is closed only when the timelapse preference is 1.
        if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1) {
            closeAndSetVideoFormatMenu();
        }
        if (timelapseTimer != null) {
            timelapseTimer.cancel();
        }
        // The counters are reset 100 ms later rather than at once, like the video reset, so they
        // land after UI work already posted in that window.
        mHandler.postDelayed(() -> {
            topScreenInfoPillModeExtraText.setText("[0] ");
            topPillTimeText.setText("00:00:00");
        }, 100);
        if (mUIMainActivityInterface != null) mUIMainActivityInterface.requestUpdateCameraRoll();
    }

    //endregion //Timelapse


    //region Video Functions

    private void startStopVideoRequested() {
        // When not recording, this only marks the button as recording. The clock and UI changes
        // start in videoStarted.
        if (isRecordingVideo()) {
            videoStopped();
        }
        else {
            cameraButtonInner.setIsRecordingVideo(true);
            cameraButtonInner.invalidate();
        }
    }

    public void videoStarted() {
        closeAndSetVideoFormatMenu();
        updateTopPillAreaAndMiscUI();
        disableButtonsForSpecialModes();
        cameraButtonInner.setIsRecordingVideo(true);
        cameraButtonInner.invalidate();
        enableButton(new View[] {pauseButton});
        videoFileSizeText.setText("0 MB");
        videoFileSizeAndFormatAbbreviatedContainer.setVisibility(View.VISIBLE);
        Utils.onScreenButton_setState(videoFileSizeAndFormatAbbreviatedContainer, mContext, Utils.BUTTON_STATE.UNSET, false);
        videoFileSizeText.setTypeface(Typeface.MONOSPACE);
        videoFormatText.setTypeface(Typeface.MONOSPACE);
        h264FormatButton.setVisibility(View.GONE);
        h265FormatButton.setVisibility(View.GONE);

        // Both start and pause times are reset here, so the elapsed-time formula starts at zero
        // for this recording.
        videoStartTime = new Date();
        pauseStartTime = new Date();
        videoTimer = new Timer();
        topPillTimeText.setText("00:00:00");
        videoTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (videoTimer == null) {
                    videoTimer.cancel();
                }
                ((Activity)mContext).runOnUiThread(() -> {
                    // Elapsed time is wall time since start minus all finished pauses; while
                    // paused, the running pause is also subtracted, so the clock holds still.
                    // Example: 65,000 ms since start and 5,000 ms of finished pauses gives 60,000
                    // ms, shown as 00:01:00.
                    long millis = new Date().getTime() - videoStartTime.getTime() - videoPauseTotalTime;
                    if (isVideoPaused) {
                        millis -= (new Date().getTime() - pauseStartTime.getTime());
                    }
                    long second = (millis / 1000) % 60;
                    long minute = (millis / (1000 * 60)) % 60;
                    // Hours are taken modulo 24, so 3,725,000 ms shows as 01:02:05.
                    long hour = (millis / (1000 * 60 * 60)) % 24;
                    topPillTimeText.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                });
            }
        }, 200, 100);
    }

    public void videoStopped() {
        closeAndSetVideoFormatMenu();
        updateTopPillAreaAndMiscUI();
        reenableButtonsForSpecialModes();
        cameraButtonInner.setIsRecordingVideo(false);
        cameraButtonInner.invalidate();
        disableButton(new View[] {pauseButton});
        pauseButton.getChildAt(0).setVisibility(View.GONE);
        pauseButton.getChildAt(1).setScaleX(1.0f);
        pauseButton.getChildAt(1).setScaleY(1.0f);
        topScreenInfoPill.setAlpha(1.0f);
        videoFileSizeAndFormatAbbreviatedContainer.setVisibility(View.GONE);
        // Pause state is cleared so the next recording's clock starts from zero.
        isVideoPaused = false;
        videoPauseTotalTime = 0;

        if (videoTimer != null) {
            videoTimer.cancel();
        }

        // Cancelling the timer does not drop ticks already posted to the UI thread. Resetting the
        // text 100 ms later keeps a late tick from overwriting "00:00:00".
        mHandler.postDelayed(() -> {
            topPillTimeText.setText("00:00:00");
            audioBar.setScaleX(0.0f);
            audioBarPortrait.setScaleX(0.0f);
            // A drive mode of 0 or more was saved when the video shortcut was used. Setting it
            // back to -1 makes the restore happen once per recording.
            if (driveModeBeforeVideoShortcutWasPressed >= 0) {
                setDriveMode(driveModeBeforeVideoShortcutWasPressed);
                driveModeBeforeVideoShortcutWasPressed = -1;
                // Drive mode 3 goes back into a light painting session; every other mode goes back
                // to photo mode.
                if (Globals.currentDriveMode == 3) {
                    waitUntilCameraHardwareIsReadyThenStartLightPaintingAgain();
                }
                else {
                    waitUntilCameraHardwareIsReadyThenRestorePhotoMode();
                }
            }
        }, 100);
    }

    int driveModeBeforeVideoShortcutWasPressed = -1;    // -1 means "invalid" in other words we don't need to reset driveMode to anything
    Timer videoTimer;
    Date videoStartTime;
    Date pauseStartTime = new Date();
    long videoPauseTotalTime = 0;
    boolean isVideoPaused = false;

    /**
     * This polls every 50 ms with no limit until isCameraHardwareReady is true, then starts light
     * painting once.
     */
    private void waitUntilCameraHardwareIsReadyThenStartLightPaintingAgain() {
        if (!isCameraHardwareReady) {
            mHandler.postDelayed(() -> waitUntilCameraHardwareIsReadyThenStartLightPaintingAgain(), 50);
            return;
        }
        if (mUIMainActivityInterface != null) mUIMainActivityInterface.startLightPaintingSession();
    }

    /**
     * This polls every 50 ms with no limit until isCameraHardwareReady is true, then ends the
     * video session once.
     */
    private void waitUntilCameraHardwareIsReadyThenRestorePhotoMode() {
        if (!isCameraHardwareReady) {
            mHandler.postDelayed(() -> waitUntilCameraHardwareIsReadyThenRestorePhotoMode(), 50);
            return;
        }
        if (mUIMainActivityInterface != null) mUIMainActivityInterface.endVideoRecordingSession();
    }

    /**
     * The value is used as a horizontal scale, so 0 hides the bar and 1 fills it. Above 0.9 the
     * bar turns yellow. Updates are ignored while settingUpUI is true.
     */
    public void audioLevelUpdated(float value) {
        if (!settingUpUI) {
            if (value > 0.9f) {
                audioBar.setBackgroundColor(0xffffff00);
                audioBarPortrait.setBackgroundColor(0xffffff00);
            } else {
                audioBar.setBackgroundColor(0xffffffff);
                audioBarPortrait.setBackgroundColor(0xffffffff);
            }

            audioBar.setScaleX(value);
            audioBarPortrait.setScaleX(value);
        }
    }

    public void videoFileSizeUpdated(long size) {
        // Zero is shown as "0 MB" instead of being formatted by Utils.fileSizeToString.
        if (size == 0) {
            videoFileSizeText.setText("0 MB");
        }
        else {
            String sizeString = Utils.fileSizeToString(size);
            videoFileSizeText.setText(sizeString);
        }
    }

    //endregion //Video

    public void faceFound(float x, float y, float width, float height) {
        View faceBoxView = mainContainer.findViewById(R.id.faceBox);
        faceBoxView.setVisibility(View.VISIBLE);
        // The arguments are fractions of the touch area. For example, x = 0.25 on a 1080 px wide
        // area gives a 270 px offset.
        faceBoxView.setTranslationX(viewfinderTouchArea.getWidth()*x);
        faceBoxView.setTranslationY(viewfinderTouchArea.getHeight()*y);
        faceBoxView.getLayoutParams().width = (int)(viewfinderTouchArea.getWidth()*width);
        faceBoxView.getLayoutParams().height = (int)(viewfinderTouchArea.getHeight()*height);

        Log.e("", x + ", " + y + ", " + width + ", " + height);
    }

    //region UI Init Functions

    private void setNormalAndBracketingUI() {
        Utils.onScreenButton_setState(singleShootingButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(hdrShootingButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(bracketShootingButton, mContext, Utils.BUTTON_STATE.UNSET, false, true);
        Utils.onScreenButton_setState(bracket2FramesButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(bracket3FramesButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(bracket5FramesButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(bracket7FramesButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        enableButton(new View[] {bracketShootingButton});
        // The bracket button is enabled first and then disabled again when an extension session is
        // in use.
        if (Globals.useExtensionSession) disableButton(new View[] {bracketShootingButton});

        // Set correct bracket frame count
        switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_FRAME_COUNT")) {
            case 2:
                Utils.onScreenButton_setState(bracket2FramesButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 3:
                Utils.onScreenButton_setState(bracket3FramesButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 5:
                Utils.onScreenButton_setState(bracket5FramesButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 7:
                Utils.onScreenButton_setState(bracket7FramesButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
        }

        // Any photo mode other than BRACKET or PHOTO is shown as HDR.
        if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_PHOTO_MODE") != Utils.PHOTO_MODES.BRACKET.getValue()) {
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_PHOTO_MODE") == Utils.PHOTO_MODES.PHOTO.getValue()) {
                Utils.onScreenButton_setState(singleShootingButton, mContext, Utils.BUTTON_STATE.SET, false);
            }
            else {
                Utils.onScreenButton_setState(hdrShootingButton, mContext, Utils.BUTTON_STATE.SET, false);
            }
            // Outside bracket mode, the bracket controls are dimmed to 33% and disabled, and the
            // text shows only "±".
            bracketingFramesButtonsContainer.setAlpha(0.33f);
            bracketingExposureContainer.setAlpha(0.33f);
            bracketText.setText("±");
            bracketingSeekBar.setEnabled(false);
            bracket2FramesButton.setEnabled(false);
            bracket3FramesButton.setEnabled(false);
            bracket5FramesButton.setEnabled(false);
            bracket7FramesButton.setEnabled(false);
        }
        else {
            Utils.onScreenButton_setState(bracketShootingButton, mContext, Utils.BUTTON_STATE.SET, false, true);
            bracketingFramesButtonsContainer.setAlpha(1.0f);
            bracketingExposureContainer.setAlpha(1.0f);
            if (Utils.cameraProperties.bracketArray.size() > 0) {   // the bracket array may still be empty here
                int bracketArrayIndex = Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX");
                // The bracket value is shown with one decimal place, so 0.7 becomes "±0.7". The
                // drive mode texts copy it.
                bracketText.setText("±" + String.format("%.1f", Utils.cameraProperties.bracketArray.get(bracketArrayIndex)));
                driveModeButtonText.setText(bracketText.getText());
                driveModeButtonTextCopy.setText(bracketText.getText());
            }
            bracketingSeekBar.setEnabled(true);
            bracket2FramesButton.setEnabled(true);
            bracket3FramesButton.setEnabled(true);
            bracket5FramesButton.setEnabled(true);
            bracket7FramesButton.setEnabled(true);
        }


        // The title and icon are refreshed after the bracket text is set, so they read the new
        // state.
        updateModeUITitleText(false);
        updateDriveModeIcon();


        //region Photo Settings - Image+, Sharpness, Shutter Preview

        // Image Plus UI
        Utils.onScreenButton_setState(imagePlusButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        // The value defaults to OFF and is switched to ON only when IMAGE_PLUS is 1.
        imagePlusButtonValue.setText(getString(R.string.off).toUpperCase());
        if (Globals.userPrefs.getUserPrefsInt("IMAGE_PLUS") == 1) {
            Utils.onScreenButton_setState(imagePlusButton, mContext, Utils.BUTTON_STATE.SET, false);
            imagePlusButtonValue.setText(getString(R.string.on).toUpperCase());
        }


        // Sharpness (Edge mode) UI
        Utils.onScreenButton_setState(sharpnessButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        sharpnessButtonText.setText(getString(R.string.off).toUpperCase());
        if (Globals.userPrefs.getUserPrefsBoolean("EDGE_MODE_ENABLED")) {
            Utils.onScreenButton_setState(sharpnessButton, mContext, Utils.BUTTON_STATE.SET, false);
            sharpnessButtonText.setText("+1");
        }


        // Shutter Preview button
        Utils.onScreenButton_setState(shutterPreviewButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        if (Globals.userPrefs.getUserPrefsBoolean("SHUTTER_PREVIEW")) {
            Utils.onScreenButton_setState(shutterPreviewButton, mContext, Utils.BUTTON_STATE.SET, false);
        }
        //endregion
    }

    private void setLightPaintingUI() {

        lightPaintingLengthSeekBar.setProgress(Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_TIME_INDEX"));
        lightPaintingLengthSeekBar.getProgressDrawable().setColorFilter(Globals.accentColor, PorterDuff.Mode.SRC_IN);
        lightPaintingLengthSeekBar.getThumb().setColorFilter(Globals.accentColor, PorterDuff.Mode.SRC_IN);

        // Lengths of 9999 s or more show "∞". Lengths of 60 s or more show whole minutes by
        // integer division, so 90 s shows as 1 minute.
        int secondsLong = Utils.lightPaintingLengthArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_TIME_INDEX")];
        String timeLabel = secondsLong + " " + getString(R.string.seconds_abbrev);

        if (secondsLong >= 9999) {
            timeLabel = "∞";
        }
        else if (secondsLong >= 60) {
            timeLabel = (secondsLong/60) + " " +  getString(R.string.minutes_abbrev);
        }

        lightPaintingLengthText.setText(timeLabel);

        // Mode
        Utils.onScreenButton_setState(lightPaintingLightModeButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(lightPaintingWaterModeButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(lightPaintingStarsModeButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(lightPaintingBulbModeButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        // A mode outside 0–3 leaves no mode button marked.
        switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_MODE")) {
            case 0: // light
                Utils.onScreenButton_setState(lightPaintingLightModeButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 1: // water
                Utils.onScreenButton_setState(lightPaintingWaterModeButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 2: // stars
                Utils.onScreenButton_setState(lightPaintingStarsModeButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 3: // bulb
                Utils.onScreenButton_setState(lightPaintingBulbModeButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
        }

        // Resolution
        Utils.onScreenButton_setState(lightPaintingLowResButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(lightPaintingHighResButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(lightPaintingMaxResButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        // A resolution outside 0–2 leaves no resolution button marked.
        switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE")) {
            case 0: // low res
                Utils.onScreenButton_setState(lightPaintingLowResButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 1: // high res
                Utils.onScreenButton_setState(lightPaintingHighResButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 2: // maximum res
                Utils.onScreenButton_setState(lightPaintingMaxResButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
        }

        setLightPaintingTimeText();
    }

    private void setLightPaintingTimeText() {
        // This shows the configured length, not a running count. Under 10 s it uses one decimal
        // place (5 → "5.0"); otherwise none (30 → "30"). 9999 or more shows "∞".
        float timeElapsed = Utils.lightPaintingLengthArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_TIME_INDEX")];
        String timeLabel = "∞";
        if (timeElapsed < 9999) {
            timeLabel = String.format(timeElapsed < 10 ? "%.1f" : "%.0f", (float) timeElapsed) + " " + getString(R.string.seconds_abbrev).toUpperCase();
        }
        lightPaintingTimeElapsedText.setText(timeLabel);
    }

    //endregion //init UI Functions
}
