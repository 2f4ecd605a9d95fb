package com.evtetix.proshot2.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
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
import java.util.ArrayList;

public class CameraUIFragment extends ProShotViewPagerFragment
{
    // region Regular Members

    // Interface object to our main activity
    private UIMainActivityInterface mUIMainActivityInterface;

    //*****************************************************************************************************************
    GridView isoGridView;
    GridView shutterGridView;

    // Hack buttons
    Button mwbHackButton;
    Button isoShrHackButton;
    Button manualFocusHackButton;
    Button rawHackButton;

    FrameLayout driveModeButtonView;

    // Resume settings button
    LinearLayout resumeSettingsButton;
    TextView resumeSettingsValue;

    // Flash buttons layout
    LinearLayout flashButtonsContainerLinearLayout;
    FrameLayout flashOffButton;

    // Button that reveals the hack buttons
    Button showHacksButton;

    //*****************************************************************************************************************
    ViewCameraButton cameraButton;

    FrameLayout modeUI;

    FrameLayout settingsButton;

    FrameLayout photosButtonContent;
    FrameLayout gridButton;
    FrameLayout aspectRatio43Button;
    FrameLayout aspectRatio11Button;
    FrameLayout aspectRatio169Button;
    FrameLayout aspectRatioCustomButton;

    FrameLayout aeButton;
    ImageView videoShortcutButton;
    ImageView switchCameraButton;

    ImageView micIcon;
    FrameLayout cameraModeButtonView;

    /** Selectable ISO values */
    ArrayList<Integer> isoValues = new ArrayList<>();
    /** Selectable shutter values */
    ArrayList<Long> shutterValues = new ArrayList<>();

    /** Handler used to post layout updates */
    Handler mHandler;
    /** Tracks if the mode dials are open */
    boolean cameraModeDialIsOpen = false;
    boolean driveModeDialIsOpen = false;
    /** Current orientation of the UI */
    int currentOrientation = 1;

    /** Microphone name labels of the video and slow motion overlays */
    TextView videoExternalMicrophoneNameLabel;
    TextView slomoExternalMicrophoneNameLabel;

    /** View used as the source of tap vibrations */
    View justForClicks;

    private Context mContext;

    // Image and Video format menu open or closed
    boolean isImageFormatMenuOpen = false;
    boolean isVideoFormatMenuOpen = false;

    // endregion

    private void updateResumeSettingsButton()
    {
        // Set first so that only the OFF value ends up shown as unset.
        Utils.onScreenButton_setState(resumeSettingsButton, mContext, Utils.BUTTON_STATE.SET, false);

        // On Screen button depend on RESUME_SETTINGS
        switch (Globals.userPrefs.getUserPrefsInt("RESUME_SETTINGS"))
        {
            case 0:
                resumeSettingsValue.setText(this.getString(R.string.auto).toUpperCase());
                break;
            case 1:
                resumeSettingsValue.setText(this.getString(R.string.on).toUpperCase());
                break;
            case 2:
                resumeSettingsValue.setText(this.getString(R.string.off).toUpperCase());
                Utils.onScreenButton_setState(resumeSettingsButton, mContext, Utils.BUTTON_STATE.UNSET, false);
                break;
            // Unknown values are shown as AUTO, the same as 0.
            default:
                resumeSettingsValue.setText(this.getString(R.string.auto).toUpperCase());
                break;
        }
        resumeSettingsValue.setTypeface(Typeface.MONOSPACE);
    }

    /**
     * Does nothing unless ISO is supported. Fills in an ISO index from the camera only when none
     * is chosen; the shutter is left to the camera.
     */
    private void setupPMode()
    {
        // ISO has to be supported for PMode
        if (!Utils.cameraProperties.isoSupported)
            return;

        CameraModeSettings cameraModeSettings = Utils.getCameraModeSettings((Globals.currentCameraMode));
        if (Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex == 0)
        {
            int cameraIso;
            int newIsoIndex = 0;
            cameraIso = mUIMainActivityInterface.getCurrentIso(Globals.currentCameraMode, 0);
            // Settings index 0 means no ISO is chosen yet, so indices for real values start at 1.
            // At or below the smallest value this gives 1, and at or above the largest it gives
            // size() - 1.
            if (cameraIso <= isoValues.get(0))
                newIsoIndex = 1;
            else if (cameraIso < isoValues.get(isoValues.size() - 1))
            {
                // Searches only positions 1 to size()-3. A camera ISO between two neighbours gives
                // the index one past the lower one; for example, with isoValues [100, 200, 400,
                // 800, 1600], an ISO of 300 gives i = 1 and index 2.
                for (int i = 1; i < isoValues.size() - 2; i++)
                {
                    if (cameraIso >= isoValues.get(i - 1) && cameraIso < isoValues.get(i + 1))
                    {
                        newIsoIndex = i + 1;
                        break;
                    }
                }
            } else
                newIsoIndex = isoValues.size() - 1;

            cameraModeSettings.isoIndex = newIsoIndex;
        }
        // Saved even when an ISO index was already chosen, and then pushed to both grids.
        Utils.setCameraModeSettings(Globals.currentCameraMode, cameraModeSettings);
        // The grid position is the settings index minus one, because settings index 0 has no grid
        // entry.
        onRightBarItemClickAction(isoGridView, cameraModeSettings.isoIndex - 1, -9999L);
        // The shutter grid gets position -1, unlike the ISO grid.
        onRightBarItemClickAction(shutterGridView, -1, -10000L);
        mUIMainActivityInterface.settingChanged();
    }

    /**
     * Needs both ISO and shutter support. Each index that is still 0 is taken from the camera's
     * current values.
     */
    private void setupMMode()
    {
        //Both ISO and shutter have to be supported for MMode
        if (!Utils.cameraProperties.isoSupported || !Utils.cameraProperties.shutterSupported)
            return;

        CameraModeSettings cameraModeSettings = Utils.getCameraModeSettings((Globals.currentCameraMode));
        int selectedIsoIndex;
        int selectedShutterIndex;

        if (Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex == 0)
        {
            int cameraIso;
            int newIsoIndex = 0;
            // The camera ISO is looked up with the stored shutter index, which has not been
            // resolved yet at this point.
            cameraIso = mUIMainActivityInterface.getCurrentIso(Globals.currentCameraMode, Utils.getCameraModeSettings(Globals.currentCameraMode).shutterIndex);
            if (cameraIso <= isoValues.get(0))
                newIsoIndex = 1;
            else if (cameraIso < isoValues.get(isoValues.size() - 1))
            {
                for (int i = 1; i < isoValues.size() - 2; i++)
                {
                    if (cameraIso >= isoValues.get(i - 1) && cameraIso < isoValues.get(i + 1))
                    {
                        newIsoIndex = i + 1;
                        break;
                    }
                }
            } else
                newIsoIndex = isoValues.size() - 1;

            cameraModeSettings.isoIndex = newIsoIndex;
        } else
        {
            cameraModeSettings.isoIndex = Utils.getCameraModeSettings(Globals.currentCameraMode).isoIndex;
        }
        if (Utils.getCameraModeSettings(Globals.currentCameraMode).shutterIndex == 0)
        {
            long cameraShutter;
            int newShutterIndex = 0;
            // Uses the ISO index resolved just above, so the ISO step has to run before the
            // shutter step.
            cameraShutter = mUIMainActivityInterface.getCurrentShutter(Globals.currentCameraMode, cameraModeSettings.isoIndex);
            // The comparisons are the reverse of the ISO search, so shutterValues is searched as
            // running from largest to smallest. At or above the first value this gives 1, and at
            // or below the last it gives size() - 1.
            if (cameraShutter >= shutterValues.get(0))
                newShutterIndex = 1;
            else if (cameraShutter > shutterValues.get(shutterValues.size() - 1))
            {
                for (int i = 1; i < shutterValues.size() - 2; i++)
                {
                    // Matches a value in the range (shutterValues[i+1], shutterValues[i-1]] and
                    // picks index i + 1, mirroring the ISO search.
                    if (cameraShutter <= shutterValues.get(i - 1) && cameraShutter > shutterValues.get(i + 1))
                    {
                        newShutterIndex = i + 1;
                        break;
                    }
                }
            } else
                newShutterIndex = shutterValues.size() - 1;

            cameraModeSettings.shutterIndex = newShutterIndex;
        } else
        {
            cameraModeSettings.shutterIndex = Utils.getCameraModeSettings(Globals.currentCameraMode).shutterIndex;
        }


        selectedIsoIndex = cameraModeSettings.isoIndex;
        selectedShutterIndex = cameraModeSettings.shutterIndex;


        Utils.setCameraModeSettings(Globals.currentCameraMode, cameraModeSettings);
        onRightBarItemClickAction(isoGridView, selectedIsoIndex - 1, -9999L);
        onRightBarItemClickAction(shutterGridView, selectedShutterIndex - 1, -10000L);
        mUIMainActivityInterface.settingChanged();

        // Modes 3 and 4 are kept as they are; any other mode is switched to 2 once the manual
        // values are set.
        if ((Globals.currentCameraMode == 3) || (Globals.currentCameraMode == 4))
            setCameraMode(Globals.currentCameraMode);
        else
            setCameraMode(2);
    }

//*********************HACKS***************************************

    private void setHackButtons()
    {
        // Disable hack buttons, will be re-enabled if applicable.
        disableButton(new View[]{mwbHackButton, isoShrHackButton, manualFocusHackButton, rawHackButton});

        // Manual white balance
        Utils.onScreenButton_setState(mwbHackButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        if (Utils.cameraProperties.supportsMWBWithHackOnly)
        {
            enableButton(new View[]{mwbHackButton});
            if (Globals.userPrefs.getUserPrefsBoolean("MWB_HACK"))
                Utils.onScreenButton_setState(mwbHackButton, mContext, Utils.BUTTON_STATE.SET, false);
        }

        // ISO & Shutter
        Utils.onScreenButton_setState(isoShrHackButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        // Also enabled whenever ISOSHR_HACK is on, so a hack that is already on stays reachable
        // even when the camera reports ISO or shutter support.
        if (!Utils.cameraProperties.isoSupported && !Utils.cameraProperties.shutterSupported || Globals.userPrefs.getUserPrefsBoolean("ISOSHR_HACK"))
        {
            enableButton(new View[]{isoShrHackButton});
            if (Globals.userPrefs.getUserPrefsBoolean("ISOSHR_HACK"))
                Utils.onScreenButton_setState(isoShrHackButton, mContext, Utils.BUTTON_STATE.SET, false);
        }

        // Manual Focus
        Utils.onScreenButton_setState(manualFocusHackButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        if (Utils.cameraProperties.supportsManualFocusWithHackOnly)
        {
            enableButton(new View[]{manualFocusHackButton});
            if (Globals.userPrefs.getUserPrefsBoolean("MF_HACK"))
                Utils.onScreenButton_setState(manualFocusHackButton, mContext, Utils.BUTTON_STATE.SET, false);
        }

        // RAW
        Utils.onScreenButton_setState(rawHackButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        if (Utils.cameraProperties.supportsRAWWithHackOnly)
        {
            enableButton(new View[]{rawHackButton});
            if (Globals.userPrefs.getUserPrefsBoolean("RAW_HACK"))
                Utils.onScreenButton_setState(rawHackButton, mContext, Utils.BUTTON_STATE.SET, false);
        }


        // All buttons
        mwbHackButton.setTypeface(Typeface.MONOSPACE);
        isoShrHackButton.setTypeface(Typeface.MONOSPACE);
        manualFocusHackButton.setTypeface(Typeface.MONOSPACE);
        rawHackButton.setTypeface(Typeface.MONOSPACE);

    }

    // hide / show mic icon overlay
    private void setMicIcon()
    {
        // Show the icon only in video or slow motion drive mode with a microphone connected
        micIcon.setVisibility(View.GONE);
        // Drive modes 1 and 2 are the only ones that can show the icon.
        if ((Globals.currentDriveMode == 1) || (Globals.currentDriveMode == 2))
        {
            if (Globals.isMicConnected)
            {
                micIcon.setVisibility(View.VISIBLE);
            }
        }
        // The labels are refreshed even when the icon is hidden.
        videoExternalMicrophoneNameLabel.setText(getMicrophoneNameOrNoteText());
        slomoExternalMicrophoneNameLabel.setText(getMicrophoneNameOrNoteText());
    }

    /**
     * The parameter hides the currentOrientation field, so this method reads only the passed
     * value.
     */
    private void handleAnimatedRotateOfUIButtons(final int currentOrientation, int nextOrientation)
    {
        if (currentOrientation == nextOrientation)
            return;
        int rotateDegrees = 90;
        // Rotates by -90 when going from reverse landscape to portrait or from portrait to
        // landscape. Every other change of orientation rotates by +90.
        if (!(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && nextOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) && ((currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE && nextOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) || (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && nextOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)))
        {
            rotateDegrees = -90;
        }
        // Only the first child of settingsButton is rotated, not its frame.
        View[] UIElementsToAnimate = {switchCameraButton, photosButtonContent, gridButton, aspectRatio43Button, aspectRatio11Button, aspectRatio169Button, aspectRatioCustomButton, aeButton, settingsButton.getChildAt(0), cameraButton, videoShortcutButton};
        for (View v : UIElementsToAnimate)
        {
            // Each view jumps to the offset angle and eases back to 0, so it seems to turn into
            // its new place.
            v.setRotation(rotateDegrees);
            v.animate().rotation(0).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(1.0f)).withLayer();
        }
        // Rotate the mode UI while a dial is open, otherwise the mode buttons
        if ((cameraModeDialIsOpen) || (driveModeDialIsOpen))
        {
            modeUI.setRotation(rotateDegrees);
            modeUI.animate().rotation(0).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(1.0f)).withLayer();
        } else
        {
            cameraModeButtonView.setRotation(rotateDegrees);
            cameraModeButtonView.animate().rotation(0).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(1.0f)).withLayer();
            driveModeButtonView.setRotation(rotateDegrees);
            driveModeButtonView.animate().rotation(0).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(1.0f)).withLayer();
        }
    }


//************************************************************************************************************************************************************
//*******************************************                   IMAGE  RESOLUTION  FORMAT                  ********************************************
//************************************************************************************************************************************************************


    /** Opens the image format menu, or applies the chosen image format mode */
    private void handleImageFormatButtonClick(int mode)
    {
        if (isImageFormatMenuOpen)
        {
            // Choosing the current mode again while the menu is open hands off to setJpegRAW(true)
            // instead of changing anything.
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE") == mode)
                setJpegRAW(true);
            else  // new mode choosen, set it!
            {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE", mode);
                // Apply the new mode with a soft camera reset
                requestSoftCameraReset();
            }
        } else
            openImageFormatMenu();

        // Vibrates on every click, whether it opened the menu or chose a mode.
        Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
    }

    private void handleVideoFormatButtonClick(int format)
    {
        // not here if already recording
        if (isRecordingVideo())
            return;

        if (isVideoFormatMenuOpen)
        {
            if (Globals.userPrefs.getUserPrefsInt("VIDEO_FORMAT") == format)
            {
                // format the same, close menu
                closeAndSetVideoFormatMenu();
            } else  // new format choosen, set it!
            {
                Globals.userPrefs.setUserPrefsInt("VIDEO_FORMAT", format);
                closeAndSetVideoFormatMenu();
                // Restart the video recording session
                if (mUIMainActivityInterface != null)
                    mUIMainActivityInterface.startVideoRecordingSession(false, true);
            }
        } else
            openVideoFormatMenu();

        Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
    }

//************************************************************************************************************************************************************
//************************************          PHOTOS   DISPLAY  REDUCED   RESOLUTION  MODE                ********************************************
//************************************************************************************************************************************************************

    private void handleImageResolutionButtonClick(int mode)
    {
        // Vibrates before the mode is checked, so a repeat click also gives feedback.
        Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_RESOLUTION_REDUCED_MODE") == mode)
            setJpegRAW(true);
        else  // new mode choosen, set it!
        {
            Globals.userPrefs.setUserPrefsInt("USER_PREFS_IMAGE_RESOLUTION_REDUCED_MODE", mode);
            // A changed mode goes through imageResolutionOrFormatChanged rather than a camera
            // reset.
            imageResolutionOrFormatChanged();
        }
    }

    /**
     * Reads the user prefs and shows either the show-hacks button or the hack buttons
     */
    private void updateHackButtonsVisibility()
    {
        Utils.onScreenButton_setState(showHacksButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        showHacksButton.setTypeface(Typeface.MONOSPACE);


        // The pref key contains a space and must match exactly where it is stored.
        if (Globals.userPrefs.getUserPrefsBoolean("SHOW HACKS"))
        {
            showHacksButton.setVisibility(View.GONE);
            mwbHackButton.setVisibility(View.VISIBLE);
            isoShrHackButton.setVisibility(View.VISIBLE);
            manualFocusHackButton.setVisibility(View.VISIBLE);
            rawHackButton.setVisibility(View.VISIBLE);
        } else
        {
            showHacksButton.setVisibility(View.VISIBLE);
            mwbHackButton.setVisibility(View.GONE);
            isoShrHackButton.setVisibility(View.GONE);
            manualFocusHackButton.setVisibility(View.GONE);
            rawHackButton.setVisibility(View.GONE);
        }
    }

    /**
     * Tells whether the lens button container can be shown, based on multi-lens support.
     */
    private Boolean canShowLensButtonsContainer()
    {
        boolean multiCameraIsSupported = Utils.cameraProperties.supportsMultiLens();
        // Needs multi-lens support and more than one lens. A logical multi-camera also needs zoom
        // support.
        if (multiCameraIsSupported && Utils.cameraProperties.lensList.size() > 1)
        {
            // Don't show if it is a logical multi camera and zoom is not supported
            if (Utils.cameraProperties.isLogicalMultiCamera && !Utils.cameraProperties.zoomSupported)
                return false;
            else
                return true;
        }
        return false;
    }


//************************************************************************************************************************************************************
//************************************                                                                        ********************************************
//************************************                          FLASH BUTTONS                                 ********************************************
//************************************                                                                        ********************************************
//************************************************************************************************************************************************************

    /**
     * Adjusts margins of flash button container, so it will look centered.
     */
    private void updateFlashButtonsContainerMargins()
    {
        // Every orientation other than landscape and reverse landscape centres the container
        // horizontally. The landscape ones centre it vertically.
        if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
        {
            // Margin from the off button's free space minus the first button's free space
            int maxMarginLeft = (((FrameLayout) flashOffButton.getParent())).getWidth() - flashOffButton.getWidth();
            int selectedButtonLeft = flashButtonsContainerLinearLayout.getChildAt(0).getWidth() - ((FrameLayout) flashButtonsContainerLinearLayout.getChildAt(0)).getChildAt(0).getWidth();
            FrameLayout.LayoutParams selectedButtonLayoutParams = (FrameLayout.LayoutParams) flashButtonsContainerLinearLayout.getLayoutParams();
            selectedButtonLayoutParams.setMargins(maxMarginLeft / 2 - selectedButtonLeft / 2, 0, maxMarginLeft / 2 - selectedButtonLeft / 2, 0);
            flashButtonsContainerLinearLayout.setLayoutParams(selectedButtonLayoutParams);

            // Repeat once the layout pass has updated the sizes
            mHandler.post(() ->
            {
                int maxMarginLeft1 = (((FrameLayout) (flashOffButton.getParent()))).getWidth() - flashOffButton.getWidth();
                int selectedButtonLeft1 = flashButtonsContainerLinearLayout.getChildAt(0).getWidth() - ((FrameLayout) flashButtonsContainerLinearLayout.getChildAt(0)).getChildAt(0).getWidth();
                FrameLayout.LayoutParams selectedButtonLayoutParams1 = (FrameLayout.LayoutParams) flashButtonsContainerLinearLayout.getLayoutParams();
                selectedButtonLayoutParams.setMargins(maxMarginLeft1 / 2 - selectedButtonLeft1 / 2, 0, maxMarginLeft1 / 2 - selectedButtonLeft1 / 2, 0);
                flashButtonsContainerLinearLayout.setLayoutParams(selectedButtonLayoutParams1);
            });
        } else
        {
            // Margin from the off button's free space minus the first button's free space
            int maxMarginTop = (((FrameLayout) flashOffButton.getParent())).getHeight() - flashOffButton.getHeight();
            int selectedButtonTop = flashButtonsContainerLinearLayout.getChildAt(0).getHeight() - ((FrameLayout) flashButtonsContainerLinearLayout.getChildAt(0)).getChildAt(0).getHeight();
            FrameLayout.LayoutParams selectedButtonLayoutParams = (FrameLayout.LayoutParams) flashButtonsContainerLinearLayout.getLayoutParams();
            selectedButtonLayoutParams.setMargins(0, maxMarginTop / 2 - selectedButtonTop / 2, 0, maxMarginTop / 2 - selectedButtonTop / 2);
            flashButtonsContainerLinearLayout.setLayoutParams(selectedButtonLayoutParams);

            // Repeat once the layout pass has updated the sizes
            mHandler.post(() ->
            {
                int maxMarginTop1 = (((FrameLayout) (flashOffButton.getParent()))).getHeight() - flashOffButton.getHeight();
                int selectedButtonTop1 = flashButtonsContainerLinearLayout.getChildAt(0).getHeight() - ((FrameLayout) flashButtonsContainerLinearLayout.getChildAt(0)).getChildAt(0).getHeight();
                FrameLayout.LayoutParams selectedButtonLayoutParams1 = (FrameLayout.LayoutParams) flashButtonsContainerLinearLayout.getLayoutParams();
                selectedButtonLayoutParams.setMargins(0, maxMarginTop1 / 2 - selectedButtonTop1 / 2, 0, maxMarginTop1 / 2 - selectedButtonTop1 / 2);
                flashButtonsContainerLinearLayout.setLayoutParams(selectedButtonLayoutParams1);
            });
        }
    }

}
