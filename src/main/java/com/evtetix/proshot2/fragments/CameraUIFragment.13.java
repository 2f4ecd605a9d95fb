package com.evtetix.proshot2.fragments;
import android.content.Context;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetix.proshot2.CameraModeSettings;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.ViewCameraButton;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.ModeDialTicks;
import com.evtetix.proshot2.views.PopupBackground;
import java.util.ArrayList;

/**
 * Drives the camera mode dial (0 A, 1 P, 2 M, 3 C1, 4 C2) and the drive mode dial (0 photo, 1
 * video, 2 slomo, 3 light painting, 4 timelapse). It shows or hides the matching controls.
 */
public class CameraUIFragment extends ProShotViewPagerFragment
{
    FrameLayout videoStabilizationButton;
    Button videoQualityButton;
    Button timelapseResolutionButton;
    TextView topScreenInfoPillModeExtraText;
    TextView topScreenInfoPillModeExtraTextLeft;
    ArrayList<Integer> isoValues = new ArrayList<>();
    private UIMainActivityInterface mUIMainActivityInterface;
    private Context mContext;
    private boolean isCameraHardwareReady = false;
    boolean cameraModeDialIsOpen = false;
    boolean driveModeDialIsOpen = false;
    ModeDialTicks cameraModeDialTicks;
    TextView cameraModeButtonText;
    ViewCameraButton cameraButton;
    View modeUIUnderline;
    TextView cameraModeButtonTextCopy;
    ModeDialTicks driveModeDialTicks;
    TextView driveModeButtonText;
    ImageView driveModeButtonIcon;
    ImageView driveModeButtonIconCopy;
    TextView driveModeButtonTextCopy;
    FrameLayout normalSettingsContainer;
    FrameLayout lightPaintingSettingsContainer;
    LinearLayout timelapseSettingsContainer;
    FrameLayout videoSettingsContainer;
    FrameLayout slomoSettingsContainer;
    FrameLayout slomoNotAvailableSettingsContainer;
    FrameLayout cameraButtonsContainer;
    LinearLayout timerButtonsContainer;
    LinearLayout driveModeUITitleBarExtras;
    TextView modeUITitleText;
    ImageView lightPaintingOnScreenIcon;
    TextView modeExtraText;
    LinearLayout resumeSettingsButton;
    LinearLayout sharpnessButton;
    LinearLayout imagePlusButton;
    ImageView shutterPreviewButton;
    TextView videoAndTimelapseStatsText;
    FrameLayout pauseButton;
    LinearLayout customModesDescription;
    TextView customModeEVVal;
    TextView customModeWBVal;
    TextView customModeISOVal;
    TextView customModeSHRVal;
    TextView customModeFocVal;
    TextView cameraModeDescription;
    PopupBackground rightBarExpanded;
    ImageView videoShortcutButton;
    GridView isoGridView;
    GridView shutterGridView;
    /**
     * Stores and persists the new camera mode before anything reads Globals.currentCameraMode. The
     * later steps, including the custom-mode summary and ISO/shutter/WB selection, depend on it.
     */
    private void setCameraMode(int mode)
    {
        int oldCameraMode = Globals.currentCameraMode;
        Globals.currentCameraMode = mode;
        Globals.userPrefs.setUserPrefsInt("CurrentCameraMode", Globals.currentCameraMode);

        if(Globals.currentCameraMode == 0 || Globals.currentCameraMode == 3 || Globals.currentCameraMode == 4)
            Globals.isWBLockOn = false; //You can't have WB locked in auto,custom1 or custom2 modes

        if(oldCameraMode == 0 || mode > 2)
        {
            //Leaving auto or entering a custom mode; settings are kept on the first open after launch.
            if(!Globals.firstTimeCameraOpenedOnAppLaunch)
            {
                Utils.resetWBIsoShutterSettingsForPandMmodes();
            }
        }

        cameraModeDialTicks.setIndex(Globals.currentCameraMode);
        rightBarExpanded.resetCarrotOffset();

        // The underline moves one own width per mode index. For example, a width of 120 px in mode
        // 3 gives an offset of 360 px. Before layout the width is 0, so the underline stays at 0.
        modeUIUnderline.setTranslationX(modeUIUnderline.getWidth() * Globals.currentCameraMode);

        cameraModeDescription.setVisibility(View.VISIBLE);
        customModesDescription.setVisibility(View.GONE);

        switch(Globals.currentCameraMode)
        {
            case 0:
                cameraModeButtonText.setText("A");
                cameraModeDescription.setText(this.getString(R.string.auto_mode_desc));
                break;
            case 1:
                cameraModeButtonText.setText("P");
                cameraModeDescription.setText(this.getString(R.string.p_mode_desc));
                break;
            case 2:
                cameraModeButtonText.setText("M");
                cameraModeDescription.setText(this.getString(R.string.m_mode_desc));
                break;
            case 3:
                cameraModeDescription.setVisibility(View.GONE);
                customModesDescription.setVisibility(View.VISIBLE);
                cameraModeButtonText.setText("C1");

                customModeEVVal.setText(getECPercentAsString(Utils.getCurrentCameraModeSettings().ecPercent));
                customModeWBVal.setText(Utils.getCurrentWBString(getContext()).toUpperCase());
                customModeISOVal.setText(Utils.getCurrentIsoString(getContext()).toUpperCase());
                customModeSHRVal.setText(Utils.getCurrentShutterString(getContext()).toUpperCase());
                // A negative focusValue means autofocus. Otherwise the value is scaled to a
                // truncated percentage, so 0.456 is shown as "MF 45".
                customModeFocVal.setText((Utils.getCurrentCameraModeSettings().focusValue < 0)?this.getString(R.string.auto).toUpperCase():"MF " + (int)(Utils.getCurrentCameraModeSettings().focusValue*100));

                break;
            case 4:
                cameraModeDescription.setVisibility(View.GONE);
                customModesDescription.setVisibility(View.VISIBLE);
                cameraModeButtonText.setText("C2");

                customModeEVVal.setText(getECPercentAsString(Utils.getCurrentCameraModeSettings().ecPercent));
                customModeWBVal.setText(Utils.getCurrentWBString(getContext()).toUpperCase());
                customModeISOVal.setText(Utils.getCurrentIsoString(getContext()).toUpperCase());
                customModeSHRVal.setText(Utils.getCurrentShutterString(getContext()).toUpperCase());
                customModeFocVal.setText((Utils.getCurrentCameraModeSettings().focusValue < 0)?this.getString(R.string.auto).toUpperCase():"MF " + (int)(Utils.getCurrentCameraModeSettings().focusValue*100));

                break;
        }

        // The copy takes the button text only after the switch above has set it. A mode outside
        // 0–4 leaves both texts unchanged.
        cameraModeButtonTextCopy.setText(cameraModeButtonText.getText());

        updatePositionOfCameraButtonsAndFocusDialOtherLinearLayouts();

        // Without ready hardware, the supported-index checks can't run, so ISO, WB, shutter and
        // focus are not applied. The flash state and title below are still updated.
        if(isCameraHardwareReady)
        {
            //We need to make sure the camera has been opened.

            int index = Utils.getCurrentCameraModeSettings().isoIndex;
            int indexToUse = index;
            //Fall back to the last ISO value when the saved index isn't supported.
            if (mUIMainActivityInterface.checkIfIndexSupported(Utils.SUPPORTED_SETTING_TYPE_FLAG.ISO, index) < index)
                indexToUse = isoValues.size() - 1;


            index = Utils.getCurrentCameraModeSettings().shutterIndex;
            int shutterIndextoUse = mUIMainActivityInterface.checkIfIndexSupported(Utils.SUPPORTED_SETTING_TYPE_FLAG.SHUTTER, index);

            // These clicks are issued by code, so sound effects are muted for both grids and then
            // restored. Both grids get back the ISO grid's earlier setting.
            boolean isUIsoundsOn = isoGridView.isSoundEffectsEnabled();
            isoGridView.setSoundEffectsEnabled(false);
            shutterGridView.setSoundEffectsEnabled(false);

            // Grid positions are one behind the saved indices, so a saved ISO index of 3 clicks
            // grid position 2. The same offset applies to the shutter grid.
            handleGridViewSingleClick(isoGridView, indexToUse - 1, -9999);
            setNewWBValue(Utils.getCurrentCameraModeSettings().wbValue, -9999);
            handleGridViewSingleClick(shutterGridView, shutterIndextoUse - 1, -10000);

            isoGridView.setSoundEffectsEnabled(isUIsoundsOn);
            shutterGridView.setSoundEffectsEnabled(isUIsoundsOn);

            CameraModeSettings s = Utils.getCurrentCameraModeSettings();

            if(!cameraModeDialIsOpen) //Only open this block when the camera mode dial is NOT open.
            {
                if((Globals.currentCameraMode == 3 || Globals.currentCameraMode == 4))
                {
                    if(s.focusValue >= 0)
                    {
                        if(Utils.cameraProperties.manualFocusSupported)
                        {
                            Globals.mfPercent = s.focusValue;
                            enableManualFocus();
                        }
                        else
                        {
                            // Manual focus can't be applied on this device, so the custom mode's
                            // saved focus is switched to auto (-1) and stored back. Later opens of
                            // the mode then no longer ask for manual focus.
                            s.focusValue = -1;
                            Utils.setCameraModeSettings(Globals.currentCameraMode, s);
                        }
                    }
                    else
                    {
                        if(Globals.isManualFocusEnabled)
                        {
                            resetFocus();
                        }
                    }
                }
            }

            // Only the custom modes carry a stored focus, so manual focus turned on by C1 or C2 is
            // reset when switching to A, P or M.
            if(Globals.currentCameraMode != 3 && Globals.currentCameraMode != 4)
            {
                if((oldCameraMode == 3 || oldCameraMode == 4) && Globals.isManualFocusEnabled)
                {
                    resetFocus();
                }
            }
        }

        handleFlashStateUpdate();
        updateModeUITitleText(true);
    }

    /**
     * Sets the drive mode, rebuilds the visible controls for it, then refreshes related UI. If
     * exactly one of ISO and shutter is on auto where that matters, it may finally switch to M
     * mode.
     */
    private void setDriveMode(int mode)
    {
        // mContext is needed later for getDrawable in updateDriveModeIcon. When the fragment has
        // no activity, the method returns before anything is changed, so Globals.currentDriveMode
        // keeps its old value.
        if(mContext == null)
        {
            if(getActivity() == null)
            {
                return;
            }
            mContext = getActivity();
        }

        Globals.currentDriveMode = mode;

        driveModeDialTicks.setIndex(Globals.currentDriveMode);


        // Every mode-specific view is first hidden or reset to a baseline. The switch below then
        // turns on only what the new mode needs, so this block must run before the switch.
        normalSettingsContainer.setVisibility(View.GONE);
        lightPaintingSettingsContainer.setVisibility(View.GONE);
        timelapseSettingsContainer.setVisibility(View.GONE);
        videoSettingsContainer.setVisibility(View.GONE);
        slomoSettingsContainer.setVisibility(View.GONE);
        slomoNotAvailableSettingsContainer.setVisibility(View.GONE);

        timerButtonsContainer.setAlpha(1f);
        videoStabilizationButton.setVisibility(View.GONE);
        videoQualityButton.setVisibility(View.GONE);

        driveModeUITitleBarExtras.setVisibility(View.GONE);

        resumeSettingsButton.setVisibility(View.GONE);

        // Timer buttons are enabled here and disabled again by the video, slomo and timelapse
        // branches.
        Utils.enableDisableViewGroup(timerButtonsContainer, true);

        videoShortcutButton.setVisibility(View.VISIBLE);

        pauseButton.setVisibility(View.GONE);
        disableButton(new View[]{pauseButton});

        cameraButton.invalidate();

        imagePlusButton.setVisibility(View.GONE);
        sharpnessButton.setVisibility(View.GONE);

        shutterPreviewButton.setVisibility(View.GONE);

        // This is the same underline view that setCameraMode positions, so whichever dial was set
        // last decides where it sits.
        modeUIUnderline.setTranslationX(modeUIUnderline.getWidth() * Globals.currentDriveMode);

        videoAndTimelapseStatsText.setVisibility(View.GONE);


        modeExtraText.setVisibility(View.GONE);

        timelapseResolutionButton.setVisibility(View.GONE);
        // The container is painted solid black only while both dials are closed. Video and slomo
        // then replace that with fully transparent (0x00000000).
        boolean shouldHideCameraButtonContainerBackground = !cameraModeDialIsOpen && !driveModeDialIsOpen;
        if(shouldHideCameraButtonContainerBackground)
            cameraButtonsContainer.setBackgroundColor(Globals.backgroundBlackColor);

        switch(mode)
        {
            case 0:
                normalSettingsContainer.setVisibility(View.VISIBLE);

                hideAspectRatioButtonsExceptCurrent();

                if(driveModeDialIsOpen)
                {
                    modeExtraText.setVisibility(View.GONE);
                    imagePlusButton.setVisibility(View.GONE);
                    sharpnessButton.setVisibility(View.GONE);
                    shutterPreviewButton.setVisibility(View.GONE);

                    if(Utils.cameraProperties.supportsToneMapHighQuality || Utils.cameraProperties.supportsColorAberrationCorrection)
                    {
                        imagePlusButton.setVisibility(View.VISIBLE);
                    }
                    if(Utils.cameraProperties.supportsEdgeModeHighQuality)
                    {
                        sharpnessButton.setVisibility(View.VISIBLE);

                    }

                    if(Utils.cameraProperties.shutterSupported == true)
                        shutterPreviewButton.setVisibility(View.VISIBLE);

                    driveModeUITitleBarExtras.setVisibility(View.VISIBLE);
                }

                break;
            case 3:
                lightPaintingSettingsContainer.setVisibility(View.VISIBLE);

                hideAspectRatioButtonsExceptCurrent();

                break;
            case 4:
                timelapseSettingsContainer.setVisibility(View.VISIBLE);

                if(driveModeDialIsOpen)
                    timelapseResolutionButton.setVisibility(View.VISIBLE);

                driveModeUITitleBarExtras.setVisibility(View.VISIBLE);

                hideAllAspectRatioButtons();

                // Timer buttons are hidden and disabled in timelapse. They are shown dimmed to
                // 0.33 only while the camera mode dial is open.
                timerButtonsContainer.setAlpha(0f);

                if(cameraModeDialIsOpen)
                {
                    timerButtonsContainer.setAlpha(0.33f);
                }

                Utils.enableDisableViewGroup(timerButtonsContainer, false);

                if(driveModeDialIsOpen)
                {
                    videoAndTimelapseStatsText.setVisibility(View.VISIBLE);

                    setTimelapseUI(false);
                }

                break;
            case 1:
                videoSettingsContainer.setVisibility(View.VISIBLE);

                hideAllAspectRatioButtons();

                videoShortcutButton.setVisibility(View.GONE);

                pauseButton.setVisibility(View.VISIBLE);
                videoStabilizationButton.setVisibility(View.VISIBLE);
                enableButton(new View[]{videoStabilizationButton});

                if(Utils.cameraProperties.supportsVideoStabilization == false)
                    disableButton(new View[]{videoStabilizationButton});

                videoQualityButton.setVisibility(View.VISIBLE);

                timerButtonsContainer.setAlpha(0f);

                if(cameraModeDialIsOpen)
                {
                    timerButtonsContainer.setAlpha(0.33f);
                }

                Utils.enableDisableViewGroup(timerButtonsContainer, false);

                if(shouldHideCameraButtonContainerBackground)
                    cameraButtonsContainer.setBackgroundColor(0x00000000);

                if(driveModeDialIsOpen)
                {
                    imagePlusButton.setVisibility(View.GONE);
                    sharpnessButton.setVisibility(View.GONE);
                    shutterPreviewButton.setVisibility(View.GONE);

                    driveModeUITitleBarExtras.setVisibility(View.VISIBLE);

                    videoAndTimelapseStatsText.setVisibility(View.VISIBLE);

                    setVideoUI();
                }

                break;
            case 2:

                // Without slomo support, a not-available panel is shown, but the video controls
                // below are still set up.
                if(Utils.cameraProperties.supportsSlomo())
                {
                    slomoSettingsContainer.setVisibility(View.VISIBLE);

                    if(driveModeDialIsOpen)
                    {
                        imagePlusButton.setVisibility(View.GONE);
                        sharpnessButton.setVisibility(View.GONE);
                        shutterPreviewButton.setVisibility(View.GONE);
                        driveModeUITitleBarExtras.setVisibility(View.VISIBLE);
                    }
                }
                else
                    slomoNotAvailableSettingsContainer.setVisibility(View.VISIBLE);

                if(driveModeDialIsOpen)
                {
                    setSlomoUI();
                    videoAndTimelapseStatsText.setVisibility(View.VISIBLE);
                }

                hideAllAspectRatioButtons();

                videoShortcutButton.setVisibility(View.GONE);

                pauseButton.setVisibility(View.VISIBLE);
                videoStabilizationButton.setVisibility(View.VISIBLE);
                enableButton(new View[]{videoStabilizationButton});

                if(Utils.cameraProperties.supportsVideoStabilization == false)
                    disableButton(new View[]{videoStabilizationButton});

                videoQualityButton.setVisibility(View.VISIBLE);

                timerButtonsContainer.setAlpha(0f);

                if(cameraModeDialIsOpen)
                {
                    timerButtonsContainer.setAlpha(0.33f);
                }

                Utils.enableDisableViewGroup(timerButtonsContainer, false);

                if(shouldHideCameraButtonContainerBackground)
                    cameraButtonsContainer.setBackgroundColor(0x00000000);

                break;
        }

        updateModeUITitleText(false);

        updateDriveModeIcon();

        updateTopScreenInfoPillModeExtraText();

        setJpegRAW(false);

        closeAndSetVideoFormatMenu();

        updateSupportedFlashValues();

        updateTopPillAreaAndMiscUI();

        setTimer();

        setMicIcon();

        // The trigger condition below relies on && binding tighter than ||: timelapse (drive mode
        // 4) counts only when USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO is 1, while drive modes 1, 2 and
        // 3 always count and photo mode (0) never does. The settings are read after every UI
        // update above, so setupMMode runs last.
        CameraModeSettings s = Utils.getCurrentCameraModeSettings();

        //When exactly one of ISO and shutter is on auto in a drive mode that needs it, switch to M mode.
        if(((s.isoIndex == 0 && s.shutterIndex != 0) || (s.isoIndex != 0 && s.shutterIndex == 0)) && (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2 || Globals.currentDriveMode == 3 || Globals.currentDriveMode == 4 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1))
        {
            setupMMode();
        }
    }

    /**
     * Title comes from the camera mode when isForCameraMode is true, otherwise from the drive
     * mode. Unknown indices leave the text unchanged.
     */
    private void updateModeUITitleText(boolean isForCameraMode)
    {
        if(isForCameraMode)
        {
            switch(Globals.currentCameraMode)
            {
                case 0:
                    modeUITitleText.setText(this.getString(R.string.auto));
                    break;
                case 1:
                    modeUITitleText.setText(this.getString(R.string.program_mode));
                    break;
                case 2:
                    modeUITitleText.setText(this.getString(R.string.manual_mode));
                    break;
                case 3:
                    modeUITitleText.setText(this.getString(R.string.custom1_mode));
                    break;
                case 4:
                    modeUITitleText.setText(this.getString(R.string.custom2_mode));
                    break;
            }
        }
        else
        {
            switch(Globals.currentDriveMode)
            {
                case 0:
                    modeUITitleText.setText(this.getString(R.string.photo_mode));
                    break;
                case 1:
                    modeUITitleText.setText(this.getString(R.string.video_mode));
                    break;
                case 2:
                    modeUITitleText.setText(this.getString(R.string.slomo));
                    break;
                case 4:
                    modeUITitleText.setText(this.getString(R.string.timelapse_mode));
                    break;
                case 3:
                    modeUITitleText.setText(this.getString(R.string.light_painting));
                    break;
            }
        }
    }
    private void updateDriveModeIcon()
    {
        driveModeButtonIcon.setVisibility(View.VISIBLE);
        driveModeButtonIconCopy.setVisibility(View.VISIBLE);
        driveModeButtonText.setVisibility(View.INVISIBLE);
        driveModeButtonTextCopy.setVisibility(View.INVISIBLE);

        switch(Globals.currentDriveMode)
        {
            case 0:
                if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_PHOTO_MODE") == Utils.PHOTO_MODES.BRACKET.getValue())
                {
                    driveModeButtonIcon.setVisibility(View.INVISIBLE);
                    driveModeButtonText.setVisibility(View.VISIBLE);

                    driveModeButtonIconCopy.setVisibility(View.INVISIBLE);
                    driveModeButtonTextCopy.setVisibility(View.VISIBLE);
                }
                else if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_PHOTO_MODE") == Utils.PHOTO_MODES.HDR.getValue())
                {
                    driveModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.hdr));
                }
                else
                    driveModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.normalshootingmodeicon));
                break;
            case 3:
                // Light painting preference values outside 0–3 keep whatever drawable was set
                // before.
                switch(Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_MODE"))
                {
                    case 0:
                        driveModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.lightpainting));
                        break;
                    case 1:
                        driveModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.water_icon));
                        break;
                    case 2:
                        driveModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.light_painting_stars));
                        break;
                    case 3:
                        driveModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.light_painting_add_light));
                        break;
                }
                lightPaintingOnScreenIcon.setImageDrawable(driveModeButtonIcon.getDrawable());
                break;
            case 1:
                driveModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.camcorder));
                break;
            case 2:
                driveModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.slo));
                break;
            case 4:
                driveModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.timelapsemodeicon));
                break;
        }

        // The copy must be set after the switch so it mirrors whichever drawable was chosen. In
        // bracket mode it mirrors the icon even though the icon itself is hidden.
        driveModeButtonIconCopy.setImageDrawable(driveModeButtonIcon.getDrawable());
    }

    /**
     * Only video, slomo and timelapse write the pill texts. Photo and light painting leave their
     * previous contents.
     */
    private void updateTopScreenInfoPillModeExtraText()
    {
        switch(Globals.currentDriveMode)
        {
            case 1:
            case 2:

                Utils.getVideoResolution();
                int fps = Utils.getVideoFPS();

                topScreenInfoPillModeExtraTextLeft.setText(getVideoResAsString());
                topScreenInfoPillModeExtraText.setText(fps+"");
                break;
            case 4:
                Utils.getTimelapseVideoResolution();
                Utils.getTimelapseVideoFPS();

                int timelapseDurationIndex = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX");

                // The last entry of the duration array gets no time of its own. -1 is passed
                // instead. Other entries are in minutes and become seconds, so 5 gives 300.
                if(timelapseDurationIndex < Utils.timelapseDurationIntArray.length - 1)
                {
                    topScreenInfoPillModeExtraTextLeft.setText(Utils.timeInSecondsToTimeString((int)((Utils.timelapseDurationIntArray[Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX")]) * 60)));
                }
                else
                {
                    topScreenInfoPillModeExtraTextLeft.setText(Utils.timeInSecondsToTimeString(-1));
                }
                topScreenInfoPillModeExtraText.setText("[" + (0) + "]");

                break;
        }
    }

    /**
     * Builds the short resolution label from the video height alone.
     */
    private String getVideoResAsString()
    {
        Size res = Utils.getVideoResolution();
        String toDisplay = "";

        // The 4320 check must come before the > 2160 test, or 8K would go through the fractional-K
        // formatter. Heights at or below 2160 other than 2160 show as "<height>P", so 1080 gives
        // "1080P".
        if(res.getHeight() == 4320)
        {
            toDisplay = "8K";
        }
        else if(res.getHeight() > 2160)
        {
            toDisplay = Utils.getNicelyFormattedString(Utils.getVideoResolutionInTermsOfK(res)) + "K";
        }
        else if(res.getHeight() == 2160)
        {
            toDisplay = "4K";
        }
        else
        {
            toDisplay = res.getHeight() + "P";
        }

        return toDisplay;
    }
}
