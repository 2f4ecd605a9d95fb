package com.evtetix.proshot2.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.Utils;
import java.text.DecimalFormat;

/**
 * Settings screen for the video and timelapse controls. Each set*UI method redraws button states
 * and stats text from Globals.userPrefs and Utils.cameraProperties, so it can be called again
 * after any preference or camera change.
 */
public class CameraUIFragment extends ProShotViewPagerFragment {

    private Context mContext;

    /**
     * When true and Globals.currentDriveMode is 1, setVideoUI also writes the two-line bitrate
     * summary into modeExtraText.
     */
    boolean driveModeDialIsOpen = false;

    Button video1080pButton;        // Video Resolution buttons
    Button video4KButton;
    Button video720pButton;
    Button video8KButton;
    LinearLayout videoMaxResButton;
    TextView videoMaxResButtonText;
    Button videoFrameRate24;
    Button videoFrameRate25;
    Button videoFrameRate30;
    Button videoFrameRate48;
    Button videoFrameRate50;
    Button videoFrameRate60;
    FrameLayout videoStabilizationButton;
    Button videoQualityButton;
    LinearLayout videoMicHzButton;  // Mic buttons
    TextView videoMicHzButtonText;
    LinearLayout videoMicBitrateButton;
    TextView videoMicBitrateButtonText;
    LinearLayout videoModeHighFrameRateWarning;
    TextView modeExtraText;
    Button timelapseIntervalText;
    Button timelapseDurationText;

    /**
     * Two-line bitrate summary rebuilt on every setVideoUI call, e.g. "45Mb/s\n337MB/min".
     */
    String mVideoBitrateStatsText = "";

    TextView videoAndTimelapseStatsText;

    LinearLayout timelapseFPSSection;
    ImageView timelapsePhotoButton;
    ImageView timelapseVideoButton;
    Button timelapseResolutionButton;
    Button timelapse24FPSButton;
    Button timelapse25FPSButton;
    Button timelapse30FPSButton;
    Button timelapse60FPSButton;
    SeekBar timelapseIntervalSeekBar;
    SeekBar timelapseDurationSeekBar;

    /**
     * Redraws all timelapse controls. An out-of-range preference index throws before the end, so
     * the later button states, stats text and seekbar tints are skipped for that call.
     */
    private void setTimelapseUI(boolean isAnimationAllowed) {
        try {
            timelapseIntervalSeekBar.setProgress(Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_INTERVAL_INDEX"));
            timelapseDurationSeekBar.setProgress(Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX"));

            // Interval table values are seconds. They are shown in the largest whole unit with
            // integer division, so 7200 shows as 2 hours and 90 shows as 1 minute.
            int displayInterval = Utils.timelapseIntervalIntArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_INTERVAL_INDEX")];
            String unitsString = " " + getString(R.string.seconds_abbrev);

            if (displayInterval >= 3600) {
                displayInterval = displayInterval / 3600;
                // A unit abbreviation longer than one character is appended without a space; a
                // single-character one gets a leading space.
                unitsString = getString(R.string.hours_abbrev).length() > 1 ? "" + getString(R.string.hours_abbrev) : " " + getString(R.string.hours_abbrev);
            } else if (displayInterval >= 60) {
                displayInterval = displayInterval / 60;
                unitsString = getString(R.string.minutes_abbrev).length() > 1 ? "" + getString(R.string.minutes_abbrev) : " " + getString(R.string.minutes_abbrev);
            }
            timelapseIntervalText.setText(displayInterval + unitsString);

            // The last entry of the duration table means "no limit" and is never read as a number
            // here.
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX") < Utils.timelapseDurationIntArray.length - 1) {
                int displayDuration = Utils.timelapseDurationIntArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX")];
                // Duration table values are minutes, so 60 or more becomes hours, e.g. 120 shows
                // as 2 hours.
                unitsString = getString(R.string.minutes_abbrev).length() > 1 ? "" + getString(R.string.minutes_abbrev) : " " + getString(R.string.minutes_abbrev);
                if (displayDuration >= 60) {
                    displayDuration = displayDuration / 60;
                    unitsString = getString(R.string.hours_abbrev).length() > 1 ? "" + getString(R.string.hours_abbrev) : " " + getString(R.string.hours_abbrev);
                }
                timelapseDurationText.setText(displayDuration + unitsString);
            } else
                timelapseDurationText.setText(getString(R.string.no_limit));

            // Highlight the FPS button that's been set
            Utils.onScreenButton_setState(timelapse24FPSButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            Utils.onScreenButton_setState(timelapse25FPSButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            Utils.onScreenButton_setState(timelapse30FPSButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            Utils.onScreenButton_setState(timelapse60FPSButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            // An FPS index outside 0..3 keeps 30 for the stats text and leaves every FPS button
            // unset.
            int timelapseVideoFPS = 30;
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX")) {
                case 0:
                    timelapseVideoFPS = 24;
                    Utils.onScreenButton_setState(timelapse24FPSButton, mContext, Utils.BUTTON_STATE.SET, isAnimationAllowed);
                    break;
                case 1:
                    timelapseVideoFPS = 25;
                    Utils.onScreenButton_setState(timelapse25FPSButton, mContext, Utils.BUTTON_STATE.SET, isAnimationAllowed);
                    break;
                case 2:
                    timelapseVideoFPS = 30;
                    Utils.onScreenButton_setState(timelapse30FPSButton, mContext, Utils.BUTTON_STATE.SET, isAnimationAllowed);
                    break;
                case 3:
                    timelapseVideoFPS = 60;
                    Utils.onScreenButton_setState(timelapse60FPSButton, mContext, Utils.BUTTON_STATE.SET, isAnimationAllowed);
                    break;
            }

            // Reset the timelapse resolution button
            Utils.onScreenButton_setState(timelapseResolutionButton, mContext, Utils.BUTTON_STATE.UNSET, false);

            // Value 0 is photo timelapse. Resolution and FPS do not apply there, so they are
            // dimmed and disabled.
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 0)
            {   // Timelapse photo mode enabled
                timelapseResolutionButton.setAlpha(.33f);
                timelapseResolutionButton.setEnabled(false);
                Utils.onScreenButton_setState(timelapsePhotoButton, mContext, Utils.BUTTON_STATE.SET, false);
                Utils.onScreenButton_setState(timelapseVideoButton, mContext, Utils.BUTTON_STATE.UNSET, false);
                timelapseFPSSection.setAlpha(.2f);
                disableButton(new View[]{timelapse24FPSButton, timelapse25FPSButton, timelapse30FPSButton, timelapse60FPSButton});
            } else { // Timelapse video mode enabled
                Utils.onScreenButton_setState(timelapsePhotoButton, mContext, Utils.BUTTON_STATE.UNSET, false);
                Utils.onScreenButton_setState(timelapseVideoButton, mContext, Utils.BUTTON_STATE.SET, false);
                timelapseFPSSection.setAlpha(1);
                enableButton(new View[]{timelapse24FPSButton, timelapse25FPSButton, timelapse30FPSButton, timelapse60FPSButton});
                timelapseResolutionButton.setAlpha(1);
                timelapseResolutionButton.setEnabled(true);
                // Timelapse resolution is stored separately for the front and rear cameras. Only
                // value 2 shows 4K; any other value shows 1080P.
                String resText = "USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_REAR";
                if (Utils.cameraProperties.isFrontCamera)
                    resText = "USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_FRONT";
                String timelapseResolutionText = "1080P";
                if (Globals.userPrefs.getUserPrefsInt(resText) == 2)
                    timelapseResolutionText = "4K";
                timelapseResolutionButton.setText(timelapseResolutionText);
            }

            updateTopScreenInfoPillModeExtraText();

            // -1 marks "no limit" for the stats line below.
            int numTimelapseFrames = -1;
            String frameStatsText = getString(R.string.no_limit);
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX") < Utils.timelapseDurationIntArray.length - 1) {
                // Frames = duration minutes * 60 / interval seconds, e.g. 10 min at a 5 s interval
                // gives 600 / 5 = 120 frames.
                numTimelapseFrames = Utils.timelapseDurationIntArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX")] *
                        60 / Utils.timelapseIntervalIntArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_INTERVAL_INDEX")];
                frameStatsText = "" + numTimelapseFrames;
            }
            String statsText = frameStatsText + " frames";
            // Clip length in seconds at the chosen FPS, e.g. 120 frames at 30 FPS gives 4 s.
            // Integer division truncates.
            String videoLengthText = Utils.timeInSecondsToTimeString(numTimelapseFrames / timelapseVideoFPS);
            // With no limit, -1 is passed through instead of -1 / fps, which integer division
            // would make 0.
            if (numTimelapseFrames < 0) videoLengthText = Utils.timeInSecondsToTimeString(numTimelapseFrames);
            statsText = statsText + "      •      " + timelapseVideoFPS + "FPS      •      " + videoLengthText;
            videoAndTimelapseStatsText.setText(statsText);

            timelapseDurationSeekBar.getProgressDrawable().setColorFilter(Globals.accentColor, PorterDuff.Mode.SRC_IN); // Set color on Seekbar
            timelapseDurationSeekBar.getThumb().setColorFilter(Globals.accentColor, PorterDuff.Mode.SRC_IN); // Set color on Seekbar
            timelapseIntervalSeekBar.getProgressDrawable().setColorFilter(Globals.accentColor, PorterDuff.Mode.SRC_IN); // Set color on Seekbar
            timelapseIntervalSeekBar.getThumb().setColorFilter(Globals.accentColor, PorterDuff.Mode.SRC_IN); // Set color on Seekbar


        } catch (IndexOutOfBoundsException ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Redraws the video controls for the current camera. Resolution index 0..3 means 720p, 1080p,
     * 4K, and 8K or the max-res button.
     */
    private void setVideoUI() {
        // Everything is re-enabled first; only the capability checks below disable buttons again.
        // Without this, a button disabled for another camera would stay disabled.
        enableButton(new View[]{video720pButton});
        enableButton(new View[]{video1080pButton});
        enableButton(new View[]{video4KButton});
        enableButton(new View[]{video8KButton});
        enableButton(new View[]{videoMaxResButton});

        videoMaxResButton.setVisibility(View.GONE);
        video8KButton.setVisibility(View.VISIBLE);

        // On 4K+ capable cameras, the max-res button labelled with the stream's K value takes the
        // 8K button's place.
        if (Utils.cameraProperties.canDo4KPlus) {
            videoMaxResButtonText.setText(Utils.getNicelyFormattedString(Utils.getVideoResolutionInTermsOfK(Utils.cameraProperties.maxVideoStreamSize)) + "K");
            videoMaxResButton.setVisibility(View.VISIBLE);
            video8KButton.setVisibility(View.GONE);
        }
        // Below API 31 the 8K button is always hidden, even if 4320p is reported.
        if (Build.VERSION.SDK_INT < 31)
            video8KButton.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT < 31 && !Utils.cameraProperties.canDo4KPlus) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) video4KButton.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, 0, params.bottomMargin); // No button follows the 4K button here, so drop its right margin
            video4KButton.setLayoutParams(params);
        }

        if (!Utils.cameraProperties.canDo720p) {
            disableButton(new View[]{video720pButton});
        }
        if (!Utils.cameraProperties.canDo1080p) {
            disableButton(new View[]{video1080pButton});
        }
        if (!Utils.cameraProperties.canDo2160p) {
            disableButton(new View[]{video4KButton});
        }
        if (!Utils.cameraProperties.canDo4320p) {
            disableButton(new View[]{video8KButton});
        }

        boolean enable4KButton = Utils.cameraProperties.canDo4KPlus;

        // High frame rates are re-enabled before the check below decides whether the selected
        // resolution supports them.
        enableButton(new View[]{videoFrameRate48});
        enableButton(new View[]{videoFrameRate50});
        enableButton(new View[]{videoFrameRate60});

        // Handle high frame rates that the selected resolution can't do
        if (Utils.cameraProperties.isFrontCamera) {
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA")) {
                case 0:
                    if (!Utils.cameraProperties.canDo720p60)
                        handleHighFPSVideoNotSupported();
                    break;
                case 1:
                    if (!Utils.cameraProperties.canDo1080p60)
                        handleHighFPSVideoNotSupported();
                    break;
                case 2:
                    if (!Utils.cameraProperties.canDo2160p60)
                        handleHighFPSVideoNotSupported();
                    break;
                case 3:
                    // Index 3 keeps high frame rates if either 8K or the 4K+ max resolution can do
                    // 60 fps.
                    if (!Utils.cameraProperties.canDo4320p60 && !Utils.cameraProperties.canDo4KPlus60)
                        handleHighFPSVideoNotSupported();
                    break;
            }
        } else {
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA")) {
                case 0:
                    if (!Utils.cameraProperties.canDo720p60)
                        handleHighFPSVideoNotSupported();
                    break;
                case 1:
                    if (!Utils.cameraProperties.canDo1080p60)
                        handleHighFPSVideoNotSupported();
                    break;
                case 2:
                    if (!Utils.cameraProperties.canDo2160p60)
                        handleHighFPSVideoNotSupported();
                    break;
                case 3:
                    if (!Utils.cameraProperties.canDo4320p60 && !Utils.cameraProperties.canDo4KPlus60)
                        handleHighFPSVideoNotSupported();
                    break;
            }
        }

        // Highlight the resolution button that's been set
        Utils.onScreenButton_setState(video720pButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(video1080pButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(video4KButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(videoMaxResButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(video8KButton, mContext, Utils.BUTTON_STATE.UNSET, false);

        if (Utils.cameraProperties.isFrontCamera) {
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA")) {
                case 0:
                    Utils.onScreenButton_setState(video720pButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 1:
                    Utils.onScreenButton_setState(video1080pButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 2:
                    Utils.onScreenButton_setState(video4KButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 3:
                    // Index 3 highlights the 8K button when the camera reports 4320p, otherwise
                    // the max-res button.
                    if(!Utils.cameraProperties.canDo4320p)
                        Utils.onScreenButton_setState(videoMaxResButton, mContext, Utils.BUTTON_STATE.SET, false);
                    else
                        Utils.onScreenButton_setState(video8KButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
            }
        } else {
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA")) {
                case 0:
                    Utils.onScreenButton_setState(video720pButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 1:
                    Utils.onScreenButton_setState(video1080pButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 2:
                    Utils.onScreenButton_setState(video4KButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 3:
                    if(!Utils.cameraProperties.canDo4320p)
                        Utils.onScreenButton_setState(videoMaxResButton, mContext, Utils.BUTTON_STATE.SET, false);
                    else
                        Utils.onScreenButton_setState(video8KButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
            }
        }

        // The warning is shown for any frame rate above 30.
        videoModeHighFrameRateWarning.setVisibility(View.GONE);
        if(Utils.getVideoFPS() > 30)
            videoModeHighFrameRateWarning.setVisibility(View.VISIBLE);

        // Highlight the frame rate button that's been set
        Utils.onScreenButton_setState(videoFrameRate24, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(videoFrameRate25, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(videoFrameRate30, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(videoFrameRate48, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(videoFrameRate50, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(videoFrameRate60, mContext, Utils.BUTTON_STATE.UNSET, false);
        switch (Utils.getVideoFPS()) {
            case 24:
                Utils.onScreenButton_setState(videoFrameRate24, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 25:
                Utils.onScreenButton_setState(videoFrameRate25, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 30:
                Utils.onScreenButton_setState(videoFrameRate30, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 48:
                Utils.onScreenButton_setState(videoFrameRate48, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 50:
                Utils.onScreenButton_setState(videoFrameRate50, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case 60:
                Utils.onScreenButton_setState(videoFrameRate60, mContext, Utils.BUTTON_STATE.SET, false);
                break;
        }

        // Highlight the video quality button that's been set
        Utils.onScreenButton_setState(videoQualityButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        // A quality index outside 0..2 leaves the button text unchanged.
        switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_QUALITY_INDEX")) {
            case 0:
                videoQualityButton.setText("LQ");
                break;
            case 1:
                videoQualityButton.setText("HQ");
                break;
            case 2:
                videoQualityButton.setText("HQ+");
                break;
        }

        // Bitrate is in bits per second. Integer division to Mb/s truncates, e.g. 45,500,000 gives
        // 45.
        int bitRate = Utils.getVideoBitrate();
        int bitRateMb = bitRate / 1000000;
        String secondsAbbrev = getString(R.string.seconds_abbrev);
        // Mb/s * 60 / 8 gives megabytes per minute, e.g. 45 gives 337, with the .5 truncated.
        int minutesPerEightMb = bitRateMb * 60 / 8;
        mVideoBitrateStatsText = bitRateMb + "Mb/" + secondsAbbrev + "\n" + minutesPerEightMb + "MB/" + getString(R.string.minutes_short);
        // Despite the name, this is megabytes per hour, e.g. 45 Mb/s gives 45 * 3600 / 8 = 20250
        // MB, i.e. 20 GB/h.
        int hoursPerEightMb = bitRateMb * 60 * 60 / 8;
        int gbPerHour = hoursPerEightMb / 1000;
        String gbPerHourS = "" + gbPerHour;
        // Below 1 GB/h one decimal is shown, e.g. 2 Mb/s gives 900 MB/h, shown as "0.9". Whole
        // values above 1 are truncated.
        if (gbPerHour < 1)
            gbPerHourS = String.format("%.1f", (float) hoursPerEightMb / 1000);
        videoAndTimelapseStatsText.setText(bitRateMb + "Mb/" + getString(R.string.seconds_abbrev) + "      •      " + minutesPerEightMb + "MB/" + getString(R.string.minutes_short) + "      •      " + gbPerHourS + "GB/" + getString(R.string.hours_abbrev));
        if (driveModeDialIsOpen && Globals.currentDriveMode == 1)
            modeExtraText.setText(mVideoBitrateStatsText);

        updateTopScreenInfoPillModeExtraText();

        // Video stabilization
        Utils.onScreenButton_setState(videoStabilizationButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        disableButton(new View[]{videoStabilizationButton});
        if (Utils.cameraProperties.supportsVideoStabilization) {
            enableButton(new View[]{videoStabilizationButton});
            // Only CONTROL_VIDEO_STABILIZATION_MODE_ON highlights the button; any other stored
            // value leaves it unset.
            if (Globals.userPrefs.getUserPrefsInt("VIDEO_STABILIZATION") == CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON)
                Utils.onScreenButton_setState(videoStabilizationButton, mContext, Utils.BUTTON_STATE.SET, false);
        }

        // Mic Settings
        DecimalFormat df = new DecimalFormat("0.#");
        // The stored value is divided by 1000 and shown with at most one decimal, e.g. 48000 shows
        // "48" and 44100 shows "44.1".
        videoMicHzButtonText.setText(df.format(((float) Globals.userPrefs.getUserPrefsInt("MIC_KHZ") / 1000.0f)));
        videoMicBitrateButtonText.setText("" + Globals.userPrefs.getUserPrefsInt("MIC_BITRATE"));
        // The mic buttons are always drawn unset; only their labels carry the current values.
        Utils.onScreenButton_setState(videoMicHzButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        Utils.onScreenButton_setState(videoMicBitrateButton, mContext, Utils.BUTTON_STATE.UNSET, false);
    }

 }
