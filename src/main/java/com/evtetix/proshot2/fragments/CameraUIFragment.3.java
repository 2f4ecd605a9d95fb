package com.evtetix.proshot2.fragments;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.util.Pair;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtetix.proshot2.CameraModeSettings;
import com.evtetix.proshot2.CameraRoll;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.RightBarExpandedListItemAdapter;
import com.evtetix.proshot2.utils.Utils;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Camera viewfinder page. It repopulates its controls from Utils.cameraProperties each time the
 * camera hardware loads and disables them while it is unloaded.
 */
public class CameraUIFragment extends ProShotViewPagerFragment {
    //Views
    FrameLayout mainContainer;
    Button levelButton;
    Button lensButton0;
    Button lensButton1;
    Button lensButton2;
    Button lensButton3;
    Button lensButton4;
    Button lensButton5;
    Button[] lensButtons;
    FrameLayout focusOptionsContainer;
    FrameLayout wbButtonsContainer;
    FrameLayout flashButtonsContainer;
    FrameLayout vxButtonsContainer;
    FrameLayout vxModeButtonParent;
    TextView focusAssistMultiplierText;
    FrameLayout bottomBarFlashButton;
    FrameLayout bottomBarWBButton;
    FrameLayout bottomBarISOButton;
    FrameLayout bottomBarShutterButton;
    FrameLayout bottomBarFocusButton;
    ImageView switchCameraButton;
    SeekBar timelapseIntervalSeekBar;
    SeekBar timelapseDurationSeekBar;
    SeekBar lightPaintingLengthSeekBar;
    ImageView photosButtonImageView;
    LinearLayout resolutionButtonsContainer;
    LinearLayout imageFormatZoomAndECLabelsContainer;
    LinearLayout imageFormatZoomAndECLabels;
    LinearLayout topBarLinearLayoutInnerButtons;
    SeekBar bracketingSeekBar;
    EditText customAspectRatioWidthEditText;
    EditText customAspectRatioHeightEditText;
    FrameLayout lensButtonsContainer;
    FrameLayout cameraShutterSoundButton;
    ImageView hdrShootingButton;
    FrameLayout stabilizationButton;
    GridView shutterGridView;
    GridView isoGridView;
    //Objects
    private Context mContext;
    private boolean isCameraHardwareReady = false;
    private UIMainActivityInterface mUIMainActivityInterface;
    private boolean settingUpUI = true;
    Handler mHandler;

    boolean cameraModeDialIsOpen = false;
    boolean driveModeDialIsOpen = false;
    boolean rightBarIsOpen = false;
    boolean settingsPanelIsOpen = false;
    boolean customAspectRatioContainerlIsOpen = false;
    boolean isMFBarShowing = false;
    boolean isFlashBarShowing = false;
    boolean isWBBarShowing = false;
    boolean isVXBarShowing = false;
    boolean areAllAspectRatioButtonsShowing = false;

    LayoutTransition layoutTransition = new LayoutTransition();
    ArrayList<Integer> isoValues = new ArrayList<>();
    ArrayList<Long> shutterValues = new ArrayList<>();
    LinkedHashMap<String, Float> lensesZoomRatio = new LinkedHashMap<>();

    @Override
    public void onResume() {
        super.onResume();
        //here we check on resume settings and if we need to go to default mode
        int resume = Globals.userPrefs.getUserPrefsInt("RESUME_SETTINGS");
        // Mode 2 resets once after the user leaves or on a fresh launch, and clears both flags so
        // the reset does not repeat. Mode 0 resets only after more than timeDelayForResettingApp
        // milliseconds away. Any other value keeps the previous state.
        switch (resume) {
            case 2:
                if (Globals.didUserLeaveApp || Globals.freshLaunchForResumeSettings) {
                    Globals.didUserLeaveApp = false;
                    Globals.freshLaunchForResumeSettings = false;
                    //go back to photo mode & default mode
                    setCameraMode(0);
                    // The light painting session has to stop while the drive mode still reads 3,
                    // which is why this comes before the drive mode is reset.
                    if (Globals.currentDriveMode == 3) {
                        lightPaintingSessionStopped();
                    }
                    Globals.currentDriveMode = 0;
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_PHOTO_MODE", Utils.PHOTO_MODES.PHOTO.getValue());
                    if (Globals.isManualFocusEnabled) {
                        disableManualFocus();
                    }
                    Globals.currentZoom = 1.0f;
                    Globals.userPrefs.setUserPrefsFloat("EC_PERCENT_FLOAT_VALUE", 0.5f);
                    CameraModeSettings cm = Utils.getCameraModeSettings(Globals.currentCameraMode);
                    cm.flashValue = Utils.FLASH_STATES.FLASH_OFF.getValue();
                    Utils.setCameraModeSettings(Globals.currentCameraMode, cm);
                }

                break;
            case 0:
                if (new Date().getTime() - Globals.userPrefs.getUserPrefsLong("TIME_USER_LEFT_APP") > Globals.timeDelayForResettingApp) {
                    //go back to photo mode
                    setCameraMode(0);
                    if (Globals.currentDriveMode == 3) {
                        lightPaintingSessionStopped();
                    }
                    Globals.currentDriveMode = 0;
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_PHOTO_MODE", Utils.PHOTO_MODES.PHOTO.getValue());
                    if (Globals.isManualFocusEnabled) {
                        disableManualFocus();
                    }
                    Globals.currentZoom = 1.0f;
                    Globals.userPrefs.setUserPrefsFloat("EC_PERCENT_FLOAT_VALUE", 0.5f);
                    CameraModeSettings cm = Utils.getCameraModeSettings(Globals.currentCameraMode);
                    cm.flashValue = Utils.FLASH_STATES.FLASH_OFF.getValue();
                    Utils.setCameraModeSettings(Globals.currentCameraMode, cm);
                }
                break;

        }
        if (Globals.isLaunchedUnderLock) {
            // This way we don't load the thumbnail from disk when launching under lock screen
            photosButtonImageView.setImageBitmap(null);
        } else {
            updatePhotosButtonThumbnail(CameraRoll.getMostRecentImageThumbnail(), false);
        }

    }

    boolean isViewVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isViewVisible = isVisibleToUser;
        // mainContainer is null until the view exists, so the hint may arrive before there is
        // anything to show or hide.
        if (mainContainer != null) {
            View v = mainContainer.findViewById(R.id.viewfinderItems);
            if (isViewVisible) {
                Globals.hasShownViewfinderItems = true;
                v.setVisibility(View.VISIBLE);
            } else {
                Globals.hasShownViewfinderItems = false;
                v.setVisibility(View.INVISIBLE);
            }
        }
        // The top pill area is only refreshed once the camera hardware is ready as well as
        // visible.
        if (isViewVisible && isCameraHardwareReady) {
            updateTopPillAreaAndMiscUI();
        }
    }

    /**
     * Only one panel closes per press. Returning false tells the caller that nothing was open, so
     * the back press is left for it to handle.
     */
    public boolean backPressed() {
        //close whatever is open, topmost first
        if (rightBarIsOpen) {
            openCloseRightBar(false);
        } else if (cameraModeDialIsOpen) {
            openCloseCameraModeDial(false);
        } else if (driveModeDialIsOpen) {
            openCloseDriveModeDial(false);
        } else if (settingsPanelIsOpen) {
            hideSettingsPanel();
        } else if (isMFBarShowing) {
            closeFocusBar(true, false);
        } else if (isFlashBarShowing) {
            closeFlashBar(true, false);
        } else if (isWBBarShowing) {
            closeWBBar(true, false);
        } else if (isVXBarShowing) {
            closeVXBar(true, false);
        } else if (customAspectRatioContainerlIsOpen) {
            hideCustomAspectRatioContainer();
        } else {
            return false;
        }
        return true;
    }

    public void cameraHardwareUnloaded() {
        // The flags are reset before the activity check so they stay correct even when the
        // fragment is detached.
        settingUpUI = true;
        isCameraHardwareReady = false;
        if (getActivity() == null) {
            return;
        }
        // Transitions are removed so the relayout during the next load does not animate.
        // cameraHardwareIsLoadedPopulateUI adds them back.
        imageFormatZoomAndECLabelsContainer.setLayoutTransition(null);
        imageFormatZoomAndECLabels.setLayoutTransition(null);
        resolutionButtonsContainer.setLayoutTransition(null);
        topBarLinearLayoutInnerButtons.setLayoutTransition(null);
        // The lens buttons stay disabled and dimmed while no camera hardware is loaded.
        for (Button button : lensButtons) {
            button.setEnabled(false);
            button.setAlpha(0.33f);
        }
        animateViewBlur();
    }

    public void cameraHardwareSoftUnloaded() {
        settingUpUI = true;
        isCameraHardwareReady = false;
        if (getActivity() == null) {
            return;
        }
        imageFormatZoomAndECLabelsContainer.setLayoutTransition(null);
        imageFormatZoomAndECLabels.setLayoutTransition(null);
        resolutionButtonsContainer.setLayoutTransition(null);
        topBarLinearLayoutInnerButtons.setLayoutTransition(null);
        for (Button button : lensButtons) {
            button.setEnabled(false);
            button.setAlpha(0.33f);
        }
        animateViewBlur();
    }

    public void cameraHardwareIsLoadedPopulateUI() {
        if (getActivity() == null) {
            return;
        }
        settingUpUI = true;
        // The seek bars index into these arrays, so progress has to run from 0 to length - 1.
        timelapseIntervalSeekBar.setMax(Utils.timelapseIntervalIntArray.length - 1);
        timelapseDurationSeekBar.setMax(Utils.timelapseDurationIntArray.length - 1);
        lightPaintingLengthSeekBar.setMax(Utils.lightPaintingLengthArray.length - 1);
        flashButtonsContainer.setVisibility(View.GONE);
        wbButtonsContainer.setVisibility(View.GONE);
        vxButtonsContainer.setVisibility(View.GONE);
        //turn the layout animations back on after the current layout pass
        mHandler.post(() -> {
            imageFormatZoomAndECLabelsContainer.setLayoutTransition(layoutTransition);
            imageFormatZoomAndECLabels.setLayoutTransition(layoutTransition);
            resolutionButtonsContainer.setLayoutTransition(layoutTransition);
            topBarLinearLayoutInnerButtons.setLayoutTransition(layoutTransition);
        });

        //lens buttons
        lensesZoomRatio.clear();
        ArrayList<Button> lensButtonsList = new ArrayList<>();
        lensButtonsList.add(lensButton0);
        lensButtonsList.add(lensButton1);
        lensButtonsList.add(lensButton2);
        lensButtonsList.add(lensButton3);
        lensButtonsList.add(lensButton4);
        lensButtonsList.add(lensButton5);
        // All six buttons are hidden first so a camera with fewer lenses does not leave stale
        // buttons from the previous one visible.
        for (Button button : lensButtonsList) {
            button.setVisibility(View.INVISIBLE);
        }
        // The touch absorbers are reset here and re-enabled below only for the layout that
        // applies: two lenses, three or four, or five and more.
        mainContainer.findViewById(R.id.lensButtonsTouchAbsorberDualLens).setOnClickListener(null);
        mainContainer.findViewById(R.id.lensButtonsTouchAbsorberDualLens).setVisibility(View.GONE);
        mainContainer.findViewById(R.id.lensButtonsTouchAbsorberThreeOrFourButtons).setOnClickListener(null);
        mainContainer.findViewById(R.id.lensButtonsTouchAbsorberThreeOrFourButtons).setVisibility(View.GONE);
        //swallows taps that land between the lens buttons
        View.OnClickListener touchAbsorber = view -> {};
        LinkedHashMap<Integer, Pair<String, Float>> lensList = Utils.cameraProperties.lensList;
        lensButtonsContainer.setVisibility(View.GONE);
        if (canShowLensButtonsContainer()) {
            lensButtonsContainer.setVisibility(View.VISIBLE);
        }
        // Only the second entry is checked against 23-35mm; when it falls outside, the first entry
        // becomes the main lens whatever its focal length. With 13 and 26 the second is main and
        // the 13 button gets ratio 13/26 = 0.5; with 26 and 52 the first is main and 52 gets 2.0.
        if (Utils.cameraProperties.supportsMultiLens() && lensList.size() > 1) {
            boolean isDualLens = lensList.size() == 2;
            // lensList is a LinkedHashMap, so these positions follow insertion order. The keys are
            // focal lengths and are unique.
            Pair<String, Float> firstLens = (Pair<String, Float>) lensList.values().toArray()[0];
            Pair<String, Float> secondLens = (Pair<String, Float>) lensList.values().toArray()[1];
            String firstLensId = firstLens.first;
            String secondLensId = secondLens.first;
            int firstFocalLength = (Integer) lensList.keySet().toArray()[0];
            int secondFocalLength = (Integer) lensList.keySet().toArray()[1];
            boolean secondIsMainLens;
            int mainFocalLength;
            //the main lens is the one with a 23-35mm focal length
            if (secondFocalLength >= 23 && secondFocalLength <= 35) {
                secondIsMainLens = true;
                mainFocalLength = secondFocalLength;
            } else {
                secondIsMainLens = false;
                mainFocalLength = firstFocalLength;
            }
            if (isDualLens) {
                lensButton0.setVisibility(View.VISIBLE);
                lensButton1.setVisibility(View.VISIBLE);
                mainContainer.findViewById(R.id.lensButtonsTouchAbsorberDualLens).setOnClickListener(touchAbsorber);
                mainContainer.findViewById(R.id.lensButtonsTouchAbsorberDualLens).setVisibility(View.VISIBLE);
                if (secondIsMainLens) {
                    lensButton0.setText("" + firstFocalLength);
                    lensButton0.setTag("" + firstLensId);
                    lensButton1.setText("" + mainFocalLength);
                    lensButton1.setTag("" + secondLensId);
                    lensesZoomRatio.put("" + firstFocalLength, (float) firstFocalLength / mainFocalLength);
                    lensesZoomRatio.put("" + mainFocalLength, 1.0f);
                } else {
                    lensButton0.setText("" + mainFocalLength);
                    lensButton0.setTag("" + firstLensId);
                    lensButton1.setText("" + secondFocalLength);
                    lensButton1.setTag("" + secondLensId);
                    lensesZoomRatio.put("" + mainFocalLength, 1.0f);
                    lensesZoomRatio.put("" + secondFocalLength, (float) secondFocalLength / mainFocalLength);
                }
            } else {
                if (lensList.size() < 5) {
                    mainContainer.findViewById(R.id.lensButtonsTouchAbsorberThreeOrFourButtons)
                            .setOnClickListener(touchAbsorber);
                    mainContainer.findViewById(R.id.lensButtonsTouchAbsorberThreeOrFourButtons).setVisibility(View.VISIBLE);
                } else {
                    // Five or more lenses have no dedicated absorber, so the container's first
                    // child takes that role.
                    lensButtonsContainer.getChildAt(0).setOnClickListener(touchAbsorber);
                }
                //the reference lens is the 23-35mm lens with the largest JPEG size
                Size largestSize = new Size(0, 0);
                Utils.LensInfo mainLensInfo = Utils.cameraProperties.lensInfoList.get(0);
                for (Utils.LensInfo lensInfo : Utils.cameraProperties.lensInfoList) {
                    if (lensInfo.focalLen >= 23 && lensInfo.focalLen <= 35
                            && Utils.getTotalSize(lensInfo.maxJPEGSize) > Utils.getTotalSize(largestSize)) {
                        largestSize = lensInfo.maxJPEGSize;
                        mainLensInfo = lensInfo;
                    }
                }
                int referenceFocalLength = mainLensInfo.focalLen;
                // Every focal length in lensList needs a button here, so this path handles at most
                // six lenses. Ratios are relative to the reference: with a 26mm reference, a 13mm
                // lens maps to 0.5 and a 77mm lens to about 2.96.
                for (int index = 0; index < lensList.size(); index++) {
                    lensButtonsList.get(index).setVisibility(View.VISIBLE);
                    int focalLength = (Integer) lensList.keySet().toArray()[index];
                    float zoomRatio = (float) focalLength / referenceFocalLength;
                    if (zoomRatio == 1.0f) {
                        lensesZoomRatio.put("" + focalLength, 1.0f);
                    } else {
                        lensesZoomRatio.put("" + focalLength, zoomRatio);
                    }
                    lensButtonsList.get(index).setText("" + focalLength);
                    String lensId = ((Pair<String, Float>) lensList.values().toArray()[index]).first;
                    Utils.LensInfo lensInfoForId = Utils.cameraProperties.getLensInfoForId(lensId);
                    // The tag is only set when lens info exists for the id, so a button can
                    // otherwise keep the tag it had before.
                    if (lensInfoForId != null) {
                        lensButtonsList.get(index).setTag("" + lensInfoForId.id);
                    }
                }
            }
        }
        vxModeButtonParent.setVisibility(View.GONE);
        // The VX button is offered only in drive mode 0 and only when extended scene modes exist.
        if (Globals.currentDriveMode == 0 && Utils.cameraProperties.extendedSceneModes.size() > 0) {
            vxModeButtonParent.setVisibility(View.VISIBLE);
        }
        if (Globals.useExtensionSession) {
            imageFormatZoomAndECLabelsContainer.setVisibility(View.GONE);
        } else {
            imageFormatZoomAndECLabelsContainer.setVisibility(View.VISIBLE);
        }

        //flash
        closeFlashBar(false, false);
        bottomBarFlashButton.setAlpha(1f);
        if (!Utils.cameraProperties.flashSupported) {
            bottomBarFlashButton.setAlpha(0.33f);
        }

        //ISO
        ArrayList<String> isoLabels = new ArrayList<>();
        isoValues.clear();
        // The ISO and shutter lists are filled only when both ISO and shutter are supported.
        // Otherwise the grids get empty adapters.
        if (Utils.cameraProperties.isoSupported && Utils.cameraProperties.shutterSupported) {
            int iso = (Integer) Utils.cameraProperties.isoRange.getLower();
            int lastIso = iso;
            int index = 0;
            int nextIso;
            // Each step takes the next value from Utils.getIsoValueFromIndex, so the loop ends
            // only once that sequence reaches the upper bound. isoLabels and isoValues are filled
            // at the same index and must stay parallel.
            for (; iso < (Integer) Utils.cameraProperties.isoRange.getUpper(); iso = nextIso) {
                isoLabels.add(index, Integer.toString(iso));
                isoValues.add(iso);
                index++;
                nextIso = Utils.getIsoValueFromIndex(index + 1);
                lastIso = iso;
            }
            //make sure the maximum ISO is always offered
            if ((Integer) Utils.cameraProperties.isoRange.getUpper() > lastIso) {
                isoLabels.add(index, Integer.toString((Integer) Utils.cameraProperties.isoRange.getUpper()));
                isoValues.add((Integer) Utils.cameraProperties.isoRange.getUpper());
            }
        }
        RightBarExpandedListItemAdapter isoAdapter = new RightBarExpandedListItemAdapter(mContext,
                R.layout.rightbarexpandedlist_item, isoLabels);
        isoGridView.setAdapter(isoAdapter);
        bottomBarISOButton.setAlpha(1f);
        // The button is dimmed only when ISO has neither native nor hack-only support.
        if (!Utils.cameraProperties.isoSupported && !Utils.cameraProperties.isoSupportedWithHackOnly) {
            bottomBarISOButton.setAlpha(0.33f);
        }

        //WB
        closeWBBar(false, false);
        // The changed settings are saved under the mode that was current before the WB reset. Only
        // after that is the mode recomputed from WB, ISO and shutter and persisted, so these steps
        // must keep this order.
        if (!Utils.cameraProperties.wbModes.contains(Utils.getCurrentCameraModeSettings().wbValue)) {
            CameraModeSettings currentCameraModeSettings = Utils.getCurrentCameraModeSettings();
            currentCameraModeSettings.wbValue = 1;
            Utils.setCameraModeSettings(Globals.currentCameraMode, currentCameraModeSettings);
            Globals.currentCameraMode = getCameraModeBasedOnWbISOorShutter(currentCameraModeSettings);
            Globals.userPrefs.setUserPrefsInt("CurrentCameraMode", Globals.currentCameraMode);
        }
        bottomBarWBButton.setAlpha(1f);
        if (!Utils.cameraProperties.supportsWB) {
            bottomBarWBButton.setAlpha(0.33f);
        }

        //shutter
        ArrayList<String> shutterLabels = new ArrayList<>();
        shutterValues.clear();
        if (Utils.cameraProperties.shutterSupported && Utils.cameraProperties.isoSupported) {
            long shutter = (Long) Utils.cameraProperties.shutterRangeExtended.getUpper();
            int index = 0;
            // Shutter values are in nanoseconds and run from the longest exposure downwards. The
            // loop stops once a value is no longer above the lower bound, so that bound itself is
            // never listed. For example, 8,000,000 ns is 0.008 s, which is 1/125.
            for (; shutter > (Long) Utils.cameraProperties.shutterRangeExtended.getLower(); shutter = Utils.getShutterValueFromIndex(index + 1)) {
                String label = Utils.convertDoubleToFractionOneOverSomething(shutter / 1e9);
                //mark values beyond the regular shutter range
                if (shutter > (Long) Utils.cameraProperties.shutterRange.getUpper()) {
                    label = label + "\u207a";
                }
                shutterLabels.add(index, label);
                shutterValues.add(shutter);
                index++;
            }
        }
        RightBarExpandedListItemAdapter shutterAdapter = new RightBarExpandedListItemAdapter(mContext,
                R.layout.rightbarexpandedlist_item, shutterLabels);
        shutterGridView.setAdapter(shutterAdapter);
        bottomBarShutterButton.setAlpha(1f);
        if (!Utils.cameraProperties.shutterSupported && !Utils.cameraProperties.shutterSupportedWithHackOnly) {
            bottomBarShutterButton.setAlpha(0.33f);
        }

        if (Utils.cameraProperties.frontAndBackCamerasSupported) {
            enableButton(new View[]{switchCameraButton});
        } else {
            disableButton(new View[]{switchCameraButton});
        }
        if (areAllAspectRatioButtonsShowing) {
            hideAspectRatioButtonsExceptCurrent();
        }
        if (Utils.cameraProperties.requiresShutterSound) {
            disableButton(new View[]{cameraShutterSoundButton});
        } else {
            enableButton(new View[]{cameraShutterSoundButton});
        }
        if (Utils.cameraProperties.supportsChangingOpticalStabilization) {
            enableButton(new View[]{stabilizationButton});
        } else {
            disableButton(new View[]{stabilizationButton});
        }

        //focus
        focusAssistMultiplierText.setText("3X");
        // This block only runs when manual focus is off or unsupported, and it dims the button
        // only when unsupported. With manual focus on and supported, the focus UI is left as it
        // is.
        if (!Globals.isManualFocusEnabled || !Utils.cameraProperties.manualFocusSupported) {
            focusOptionsContainer.setVisibility(View.GONE);
            closeFocusBar(false, false);
            bottomBarFocusButton.setAlpha(0.33f);
            if (Utils.cameraProperties.manualFocusSupported) {
                bottomBarFocusButton.setAlpha(1f);
            }
        }
        if (mUIMainActivityInterface != null && mUIMainActivityInterface.supportsLevel()) {
            enableButton(new View[]{levelButton});
        } else {
            disableButton(new View[]{levelButton});
        }

        //bracketing
        if (Utils.cameraProperties.bracketingSupported) {
            bracketingSeekBar.setMax(Utils.cameraProperties.bracketArray.size() - 1);
            // Clamps a stored bracket index that the new camera cannot offer. With three bracket
            // entries, a stored 5 becomes 2. The max with 0 keeps the stored index at 0 when the
            // array is empty.
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX")
                    >= Utils.cameraProperties.bracketArray.size()) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_BRACKET_INDEX",
                        Math.max(0, Utils.cameraProperties.bracketArray.size() - 1));
            }
            bracketingSeekBar.setProgress(Globals.userPrefs.getUserPrefsInt("USER_PREFS_BRACKET_INDEX"));
        }
        setNormalAndBracketingUI();
        setLightPaintingUI();
        setTimelapseUI(false);
        setVideoUI();
        setSlomoUI();
        setFocusBarButtons();

        //custom aspect ratio
        customAspectRatioWidthEditText.setText(""
                + (int) Globals.userPrefs.getUserPrefsFloat("USER_PREFS_CUSTOM_ASPECT_RATIO_WIDTH"));
        customAspectRatioHeightEditText.setText(""
                + (int) Globals.userPrefs.getUserPrefsFloat("USER_PREFS_CUSTOM_ASPECT_RATIO_HEIGHT"));
        customAspectRatioWidthEditText.setBackgroundTintList(ColorStateList.valueOf(Globals.accentColor));
        customAspectRatioHeightEditText.setBackgroundTintList(ColorStateList.valueOf(Globals.accentColor));
        Utils.setCursorColor(customAspectRatioWidthEditText, Globals.accentColor);
        Utils.setCursorColor(customAspectRatioHeightEditText, Globals.accentColor);

        //18 is the HDR scene mode
        if (Utils.cameraProperties.sceneModes.contains(18)) {
            hdrShootingButton.setVisibility(View.VISIBLE);
        } else {
            hdrShootingButton.setVisibility(View.GONE);
        }
        // This shows the viewfinder items only if they are not already shown, and sets the flag so
        // it does not happen twice.
        if (!Globals.hasShownViewfinderItems) {
            Globals.hasShownViewfinderItems = true;
            mainContainer.findViewById(R.id.viewfinderItems).setVisibility(View.VISIBLE);
        }
    }

}
