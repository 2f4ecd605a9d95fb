package com.evtetix.proshot2.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.ViewCameraButton;
import com.evtetix.proshot2.ViewCameraButtonInner;
import com.evtetix.proshot2.ViewGrid;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.ModeDialTicks;
import com.evtetix.proshot2.views.PopupBackground;
import com.evtetix.proshot2.views.ProShotSlider;
import com.evtetix.proshot2.views.TargetView;

/**
 * Fragment that binds the camera screen's views and works out how much of the real screen lies
 * outside the main container, so the navigation bar size can be found for the current orientation.
 */
public class CameraUIFragment extends ProShotViewPagerFragment {
    /**
     * Starts as portrait. Any other value is treated as landscape by the methods below.
     */
    int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Recomputed on every getNavBarSizeForCurrentOrientation call. At most one of cutoutWidth and
     * cutoutHeight is nonzero afterwards, because the branch for the current orientation zeroes
     * the other.
     */
    int cutoutWidth = 0;
    int cutoutHeight = 0;
    /**
     * Used for the real screen size and the navigation bar lookup. It must be non-null before
     * getNavBarSizeForCurrentOrientation runs.
     */
    private Context mContext;

    // true once the main container's dimensions match the current orientation
    private boolean uiHasCompletedLayoutHackFlag() {
        // Any non-portrait orientation takes the landscape test. The comparison is strict, so a
        // square container, or one not yet laid out and still 0x0, gives false in both branches.
        if (currentOrientation != Configuration.ORIENTATION_PORTRAIT) {
            return mainContainer.getWidth() > mainContainer.getHeight();
        } else {
            return mainContainer.getHeight() > mainContainer.getWidth();
        }
    }

    /**
     * Derives the space the main container does not cover along the orientation's long axis. It
     * stores that space in cutoutWidth or cutoutHeight and hands both values to the Utils lookup.
     * Both mContext and mainContainer must already be set, or the calls below throw
     * NullPointerException.
     */
    private Point getNavBarSizeForCurrentOrientation() {
        if (currentOrientation != Configuration.ORIENTATION_PORTRAIT) {
            // In landscape the cut-out is taken only along the width, so any height left from a
            // previous portrait pass is cleared.
            cutoutHeight = 0;

            int viewWidth;
            // Once the container's shape matches landscape, its width is the long side to measure.
            if (uiHasCompletedLayoutHackFlag()) {
                viewWidth = mainContainer.getWidth();
            } else {
                // Otherwise the container still has the portrait shape from before the rotation.
                // Its height is the side that is about to become its width, so it is used in place
                // of the width.
                viewWidth = mainContainer.getHeight();
            }

            // Screen width not covered by the container. For example, a real width of 2400 and a
            // container side of 2280 give cutoutWidth 120. Nothing is clamped here, so a container
            // wider than the real size gives a negative value.
            cutoutWidth = Utils.getRealScreenSize(mContext).x - viewWidth;
        } else {
            // In portrait the cut-out is taken only along the height, so any width left from a
            // previous landscape pass is cleared.
            cutoutWidth = 0;

            int bottomNavigationAreaHeight;
            // Same swap as the landscape branch. The height is used once layout matches portrait;
            // before that, the width is used, since it will become the height.
            if (uiHasCompletedLayoutHackFlag()) {
                bottomNavigationAreaHeight = mainContainer.getHeight();
            } else {
                bottomNavigationAreaHeight = mainContainer.getWidth();
            }

            // Screen height not covered by the container. For example, a real height of 2340 and a
            // container side of 2214 give cutoutHeight 126. As with the width, this can go
            // negative.
            cutoutHeight = Utils.getRealScreenSize(mContext).y - bottomNavigationAreaHeight;
        }

        // The orientation is passed along with both cut-out values. The one not measured in this
        // call is always 0, so the lookup sees only the axis that matches the orientation.
        return Utils.getNavigationBarSizeForOrientation(mContext, currentOrientation, cutoutWidth, cutoutHeight);
    }

    // bottom bar container variables
    FrameLayout bottomBarPanelUITitle, bottomBarFlashButton, bottomBarWBButton, bottomBarISOButton, bottomBarShutterButton, bottomBarFocusButton;
    LinearLayout bottomBarTopAreaContainer, bottomBarTopAreaHighlightContainer, bottomBarBottomAreaContainer;
    LinearLayout cameraButtonsContainerLinearLayout, focusSliderContainer, focusSliderContainerInnerLinearLayout, flashButtonsContainerLinearLayout, flashButtonsOuterLinearLayout;
    FrameLayout flashButtonsContainer;
    View flashButtonsContainerDecoration;
    ImageView cameraShutterSoundButtonIcon;
    FrameLayout aeButton, aeButtonContainer, audioBarContainerPortrait, audioBarContainer;
    View audioBarPortrait, audioBar;
    FrameLayout cameraModeDialContainer, cameraModeDialLabels, driveModeDialContainer, driveModeDialLabels, cameraModeSettingsContainer, driveModeSettingsContainer, cameraButtonsContainer,
            cameraModeButtonView, driveModeButtonView, cameraButtonParent, focusPeakingButtonParent, focusPeakingColorButtonParent,
            focusOptionsContainer, focusTargetContainer, aeBrackets,
            cameraModeButtonHitRect, driveModeButtonHitRect, histogramButton, aspectRatioCustomButton, aspectRatio169Button, aspectRatio43Button, aspectRatio11Button,
            cameraShutterSoundButton, gridButton,
            flashOnButton, flashOffButton, flashAutoButton, flashTorchButton, mainContainer;
    View focusOptionsContainerDecoration, focusPeakingColorButtonBackgroud, focusIndicator;
    FrameLayout ecContainer;
    ProShotSlider ecDial, focusSlider;
    View ecTouchArea;
    LinearLayout driveModeUITitleBarExtras, customSaveLocationButton;
    ImageView bracketShootingButton, driveModeButtonIcon, driveModeButtonIconCopy, hdrShootingButton, focusNearIcon, focusFarIcon;
    FrameLayout aspectRatioBorderTop, aspectRatioBorderBottom, aspectRatioBorderLeft, aspectRatioBorderRight;
    Button bracket2FramesButton, bracket3FramesButton, bracket5FramesButton, bracket7FramesButton, autoFocusButton, focusPeakingButton;
    LinearLayout bracketingFramesButtonsContainer, bracketingExposureContainer;
    TextView focusPeakingColorButton, bracketText, driveModeButtonText, driveModeButtonTextCopy, cameraModeButtonText, cameraModeButtonTextCopy, cameraModeDescription, ecDialHighText, ecDialLowText, heicButton, heicRAWButton, focusAssistMultiplierText, h264FormatButton, h265FormatButton, debugText, batteryText, gridButtonText, customAspectRatioCTextHack, exitDemoButton;
    LinearLayout customModesDescription;
    TextView customModeEVText, customModeWBText, customModeISOText, customModeSHRText, customModeFocText;
    TextView customModeEVVal, customModeWBVal, customModeISOVal, customModeSHRVal, customModeFocVal;
    View driveModeDialBG, cameraModeDialBG;
    SeekBar bracketingSeekBar;
    ModeDialTicks cameraModeDialTicks, driveModeDialTicks;
    PopupBackground customAspectRatioContainer;
    EditText customAspectRatioWidthEditText, customAspectRatioHeightEditText;
    ViewCameraButton cameraButton;
    ViewCameraButtonInner cameraButtonInner;
    TargetView focusTarget;
    ViewGrid gridView;

    /**
     * Looks up every view this fragment works with in the inflated hierarchy v and keeps the
     * result in a field. This must run before any code that reads these fields, including the
     * navigation bar methods above, which read mainContainer. findViewById returns null when an id
     * is absent from v's hierarchy, and such a field stays null until something dereferences it.
     * The generic findViewById result is cast to the field's declared type on assignment. So a
     * layout that gives one of these ids a different view class throws ClassCastException here,
     * not later.
     */
    private void setupUIVariables(View v) {
        // Read by uiHasCompletedLayoutHackFlag and getNavBarSizeForCurrentOrientation, which
        // depend on its measured width and height. Its size is only meaningful after layout;
        // before that, both dimensions are 0.
        mainContainer = v.findViewById(R.id.mainContainer);
        ecDial = v.findViewById(R.id.ecDial);
        ecTouchArea = v.findViewById(R.id.ecTouchArea);

        // The visible mode buttons and their HitRect frames are looked up separately, so their
        // sizes and positions can differ.
        cameraModeButtonView = v.findViewById(R.id.cameraModeButtonView);
        cameraModeButtonHitRect = v.findViewById(R.id.cameraModeButtonHitRect);
        driveModeButtonView = v.findViewById(R.id.driveModeButtonView);
        driveModeButtonHitRect = v.findViewById(R.id.driveModeButtonHitRect);
        cameraModeDialContainer = v.findViewById(R.id.cameraModeDialContainer);
        driveModeDialContainer = v.findViewById(R.id.driveModeDialContainer);
        modeDialLabelAuto = v.findViewById(R.id.modeDialLabelAuto);
        modeDialLabelP = v.findViewById(R.id.modeDialLabelP);
        modeDialLabelM = v.findViewById(R.id.modeDialLabelM);
        modeDialLabelC1 = v.findViewById(R.id.modeDialLabelC1);
        modeDialLabelC2 = v.findViewById(R.id.modeDialLabelC2);
        cameraModeDialBG = v.findViewById(R.id.cameraModeDialBG);
        cameraModeDialLabels = v.findViewById(R.id.cameraModeDialLabels);
        cameraModeDialTicks = v.findViewById(R.id.cameraModeDialTicks);
        driveModeDialBG = v.findViewById(R.id.driveModeDialBG);
        driveModeDialLabels = v.findViewById(R.id.driveModeDialLabels);
        driveModeDialTicks = v.findViewById(R.id.driveModeDialTicks);
        mViewfinder = v.findViewById(R.id.viewfinder);
        viewfinderTouchArea = v.findViewById(R.id.viewfinderTouchArea);
        viewfinderUI = v.findViewById(R.id.viewfinderUI);
        modeUI = v.findViewById(R.id.modeUI);
        photosButton = v.findViewById(R.id.photosButton);
        timerOffButton = v.findViewById(R.id.timerOffButton);
        timer1SecondButton = v.findViewById(R.id.timer1SecondButton);
        timer3SecondButton = v.findViewById(R.id.timer3SecondButton);
        timer7SecondButton = v.findViewById(R.id.timer7SecondButton);
        timer10SecondButton = v.findViewById(R.id.timer10SecondButton);
        modeUIUnderline = v.findViewById(R.id.modeUIUnderline);
        modeUISettingsLowerContainer = v.findViewById(R.id.modeUISettingsLowerContainer);
        cameraModeSettingsContainer = v.findViewById(R.id.cameraModeSettingsContainer);
        driveModeSettingsContainer = v.findViewById(R.id.driveModeSettingsContainer);
        modeUITitleText = v.findViewById(R.id.modeUITitleText);
        modeUISettingsContainer = v.findViewById(R.id.modeUISettingsContainer);
        timerButtonsContainer = v.findViewById(R.id.timerButtonsContainer);
        cameraButtonsContainer = v.findViewById(R.id.cameraButtonsContainer);
        cameraButtonsContainerLinearLayout = v.findViewById(R.id.cameraButtonsContainerLinearLayout);
        bottomBarTopAreaContainer = v.findViewById(R.id.bottomBarTopAreaContainer);
        bottomBarTopAreaHighlightContainer = v.findViewById(R.id.bottomBarTopAreaHighlightContainer);
        bottomBarBottomAreaContainer = v.findViewById(R.id.bottomBarBottomAreaContainer);
        switchCameraButton = v.findViewById(R.id.switchCameraButton);
        rightBarExpanded = v.findViewById(R.id.rightBarExpanded);
        rightBarExpandedInnerContainer = v.findViewById(R.id.rightBarExpandedInnerContainer);
        rightBarExpandedTitle = v.findViewById(R.id.rightBarExpandedTitle);
        rightBarExpandedTitleCarrot = v.findViewById(R.id.rightBarExpandedTitleCarrot);
        rightBarExpandedDescription = v.findViewById(R.id.rightBarExpandedDescription);
        isoGridViewContainer = v.findViewById(R.id.isoGridViewContainer);
        isoGridView = v.findViewById(R.id.isoGridView);
        isoAutoButton = v.findViewById(R.id.isoAutoButton);
        wbAutoButton = v.findViewById(R.id.wbAutoButton);
        wbIncandescentButton = v.findViewById(R.id.wbIncandescentButton);
        wbFluorescentButton = v.findViewById(R.id.wbFluorescentButton);
        wbDaylightButton = v.findViewById(R.id.wbDaylightButton);
        wbCloudyButton = v.findViewById(R.id.wbCloudyButton);
        wbManualButton = v.findViewById(R.id.wbManualButton);
        wbManualButtonText = v.findViewById(R.id.wbManualButtonText);
        wbLockButtonParent = v.findViewById(R.id.wbLockButtonParent);
        wbLockButton = v.findViewById(R.id.wbLockButton);
        focusPeakingButtonParent = v.findViewById(R.id.focusPeakingButtonParent);
        focusPeakingButton = v.findViewById(R.id.focusPeakingButton);
        focusPeakingColorButtonParent = v.findViewById(R.id.focusPeakingColorButtonParent);
        focusPeakingColorButton = v.findViewById(R.id.focusPeakingColorButton);
        focusPeakingColorButtonBackgroud = v.findViewById(R.id.focusPeakingColorButtonBackgroud);
        shutterGridViewContainer = v.findViewById(R.id.shutterGridViewContainer);
        shutterGridView = v.findViewById(R.id.shutterGridView);
        shutterAutoButton = v.findViewById(R.id.shutterAutoButton);
        // The text views and their Copy views are separate, so each must have its own id in the
        // layout.
        cameraModeButtonText = v.findViewById(R.id.cameraModeButtonText);
        cameraModeButtonTextCopy = v.findViewById(R.id.cameraModeButtonTextCopy);
        cameraModeDescription = v.findViewById(R.id.cameraModeDescription);

        normalSettingsContainer = v.findViewById(R.id.normalSettingsContainer);
        lightPaintingSettingsContainer = v.findViewById(R.id.lightPaintingSettingsContainer);
        timelapseSettingsContainer = v.findViewById(R.id.timelapseSettingsContainer);
        videoSettingsContainer = v.findViewById(R.id.videoSettingsContainer);

        modeExtraText = v.findViewById(R.id.modeExtraText);

        driveModeButtonIcon = v.findViewById(R.id.driveModeButtonIcon);
        driveModeButtonIconCopy = v.findViewById(R.id.driveModeButtonIconCopy);
        videoStabilizationButton = v.findViewById(R.id.videoStabilizationButton);
        cameraButtonParent = v.findViewById(R.id.cameraButtonParent);
        // These are typed as the custom ViewCameraButton and ViewCameraButtonInner, so the layout
        // must use those classes for these ids or the assignment fails with ClassCastException.
        cameraButton = v.findViewById(R.id.cameraButton);
        cameraButtonInner = v.findViewById(R.id.cameraButtonInner);

        focusOptionsContainer = v.findViewById(R.id.focusOptionsContainer);
        focusOptionsContainerDecoration = v.findViewById(R.id.focusOptionsContainerDecoration);

        mfAssistArrowContainer = v.findViewById(R.id.mfAssistArrowContainer);
        mfAssistArrow = v.findViewById(R.id.mfAssistArrow);
        focusFarIcon = v.findViewById(R.id.focusFarIcon);
        focusNearIcon = v.findViewById(R.id.focusNearIcon);
        focusAssistMultiplierText = v.findViewById(R.id.focusAssistMultiplierText);

        focusTargetContainer = v.findViewById(R.id.focusTargetContainer);
        ecContainer = v.findViewById(R.id.ecContainer);
        ecDialHighText = v.findViewById(R.id.ecDialHighText);
        ecDialLowText = v.findViewById(R.id.ecDialLowText);
        onScreenZoomText = v.findViewById(R.id.onScreenZoomText);
        onScreenECText = v.findViewById(R.id.onScreenECText);
        aspectRatioCustomButton = v.findViewById(R.id.aspectRatioCustomButton);
        aspectRatio169Button = v.findViewById(R.id.aspectRatio169Button);
        aspectRatio43Button = v.findViewById(R.id.aspectRatio43Button);
        aspectRatio11Button = v.findViewById(R.id.aspectRatio11Button);

        levelContainer = v.findViewById(R.id.levelContainer);
        viewLevel = v.findViewById(R.id.viewLevel);
        horizontalLevel = v.findViewById(R.id.horizontalLevel);
        levelText = v.findViewById(R.id.levelText);
        levelButton = v.findViewById(R.id.levelButton);
        verticalLevel = v.findViewById(R.id.verticalLevel);
        photosButtonImageView = v.findViewById(R.id.photosButtonImageView);
        photosButtonText = v.findViewById(R.id.photosButtonText);
        photosButtonContent = v.findViewById(R.id.photosButtonContent);
        settingsButton = v.findViewById(R.id.settingsButton);
        topScreenInfoPill = v.findViewById(R.id.topScreenInfoPill);

        flashOffButton = v.findViewById(R.id.flashOffButton);
        flashOnButton = v.findViewById(R.id.flashOnButton);
        flashAutoButton = v.findViewById(R.id.flashAutoButton);
        flashTorchButton = v.findViewById(R.id.flashTorchButton);
        settingsPanel = v.findViewById(R.id.settingsPanel);
        // TargetView and ViewGrid are custom classes. The same type rule applies to these ids.
        focusTarget = v.findViewById(R.id.focusTarget);
        aeBrackets = v.findViewById(R.id.aeBrackets);
        gridButton = v.findViewById(R.id.gridButton);
        gridButtonText = v.findViewById(R.id.gridButtonText);
        gridView = v.findViewById(R.id.gridView);
        aspectRatioBorderTop = v.findViewById(R.id.aspectRatioBorderTop);
        aspectRatioBorderBottom = v.findViewById(R.id.aspectRatioBorderBottom);
        aspectRatioBorderLeft = v.findViewById(R.id.aspectRatioBorderLeft);
        aspectRatioBorderRight = v.findViewById(R.id.aspectRatioBorderRight);
        histogramView = v.findViewById(R.id.histogramView);
        bottomBarPanelUITitle = v.findViewById(R.id.bottomBarPanelUITitle);
        histogramButton = v.findViewById(R.id.histogramButton);
        histogramButtonText = v.findViewById(R.id.histogramButtonText);
        jpegQualityButton = v.findViewById(R.id.jpegQualityButton);
        noiseReductionButton = v.findViewById(R.id.noiseReductionButton);
        noiseReductionButtonText = v.findViewById(R.id.noiseReductionButtonText);
        debugText = v.findViewById(R.id.debugText);
        audioBarContainer = v.findViewById(R.id.audioBarContainer);
        topPillTimeText = v.findViewById(R.id.topPillTimeText);
        videoShortcutButton = v.findViewById(R.id.videoShortcutButton);
        pauseButton = v.findViewById(R.id.pauseButton);
        audioBar = v.findViewById(R.id.audioBar);
        timelapseResolutionButton = v.findViewById(R.id.timelapseResolutionButton);
        timelapsePhotoButton = v.findViewById(R.id.timelapsePhotoButton);
        timelapseVideoButton = v.findViewById(R.id.timelapseVideoButton);
        video720pButton = v.findViewById(R.id.video720pButton);
        video1080pButton = v.findViewById(R.id.video1080pButton);
        video4KButton = v.findViewById(R.id.video4KButton);
        video8KButton = v.findViewById(R.id.video8KButton);
        videoMaxResButton = v.findViewById(R.id.videoMaxResButton);
        videoMaxResButtonText = v.findViewById(R.id.videoMaxResButtonText);
        videoFrameRate24 = v.findViewById(R.id.videoFrameRate24);
        videoFrameRate25 = v.findViewById(R.id.videoFrameRate25);
        videoFrameRate30 = v.findViewById(R.id.videoFrameRate30);
        videoFrameRate48 = v.findViewById(R.id.videoFrameRate48);
        videoFrameRate50 = v.findViewById(R.id.videoFrameRate50);
        videoFrameRate60 = v.findViewById(R.id.videoFrameRate60);
        videoQualityButton = v.findViewById(R.id.videoQualityButton);
        topScreenInfoPillUnderlineBar = v.findViewById(R.id.topScreenInfoPillUnderlineBar);
        timelapseIntervalSeekBar = v.findViewById(R.id.timelapseIntervalSeekBar);
        timelapseDurationSeekBar = v.findViewById(R.id.timelapseDurationSeekBar);
        timelapseIntervalText = v.findViewById(R.id.timelapseIntervalText);
        timelapseDurationText = v.findViewById(R.id.timelapseDurationText);
        topScreenInfoPillModeExtraText = v.findViewById(R.id.topScreenInfoPillModeExtraText);
        topScreenInfoPillModeExtraTextLeft = v.findViewById(R.id.topScreenInfoPillModeExtraTextLeft);
        themeButton1 = v.findViewById(R.id.themeButton1);
        themeButton2 = v.findViewById(R.id.themeButton2);
        themeButton3 = v.findViewById(R.id.themeButton3);
        themeButton4 = v.findViewById(R.id.themeButton4);
        themeButton5 = v.findViewById(R.id.themeButton5);
        themeButton6 = v.findViewById(R.id.themeButton6);
        themeButton7 = v.findViewById(R.id.themeButton7);
        themeButton8 = v.findViewById(R.id.themeButton8);
        themeButton9 = v.findViewById(R.id.themeButton9);
        themeButton10 = v.findViewById(R.id.themeButton10);
        themeButton11 = v.findViewById(R.id.themeButton11);
        themeButton12 = v.findViewById(R.id.themeButton12);
        themeButton13 = v.findViewById(R.id.themeButton13);
        themeButton14 = v.findViewById(R.id.themeButton14);
        themeButton15 = v.findViewById(R.id.themeButton15);
        themeButton16 = v.findViewById(R.id.themeButton16);
        themeButton17 = v.findViewById(R.id.themeButton17);
        themeButton18 = v.findViewById(R.id.themeButton18);
        themeButton19 = v.findViewById(R.id.themeButton19);
        themeButton20 = v.findViewById(R.id.themeButton20);
        lightPaintingLightModeButton = v.findViewById(R.id.lightPaintingLightModeButton);
        lightPaintingWaterModeButton = v.findViewById(R.id.lightPaintingWaterModeButton);
        lightPaintingStarsModeButton = v.findViewById(R.id.lightPaintingStarsModeButton);
        lightPaintingBulbModeButton = v.findViewById(R.id.lightPaintingBulbModeButton);
        lightPaintingLowResButton = v.findViewById(R.id.lightPaintingLowResButton);
        lightPaintingHighResButton = v.findViewById(R.id.lightPaintingHighResButton);
        lightPaintingMaxResButton = v.findViewById(R.id.lightPaintingMaxResButton);
        locationButton = v.findViewById(R.id.locationButton);
        infoButton = v.findViewById(R.id.infoButton);
        timerImageView = v.findViewById(R.id.timerImageView);
        timerLabel = v.findViewById(R.id.timerLabel);
        timerText = v.findViewById(R.id.timerText);
        jpegLongExposureCooldownIndicator = v.findViewById(R.id.jpegLongExposureCooldownIndicator);
        jpegButton = v.findViewById(R.id.jpegButton);
        heicButton = v.findViewById(R.id.heicButton);
        rawButton = v.findViewById(R.id.rawButton);
        jpegRAWButton = v.findViewById(R.id.jpegRAWButton);
        heicRAWButton = v.findViewById(R.id.heicRAWButton);
        h264FormatButton = v.findViewById(R.id.h264FormatButton);
        h265FormatButton = v.findViewById(R.id.h265FormatButton);
        videoFileSizeText = v.findViewById(R.id.videoFileSizeText);
        videoFormatText = v.findViewById(R.id.videoFormatText);
        videoFileSizeAndFormatAbbreviatedContainer = v.findViewById(R.id.videoFileSizeAndFormatAbbreviatedContainer);
        lightPaintingTimeElapsedTextContainer = v.findViewById(R.id.lightPaintingTimeElapsedTextContainer);
        lightPaintingOnScreenIcon = v.findViewById(R.id.lightPaintingOnScreenIcon);
        lightPaintingTimeElapsedText = v.findViewById(R.id.lightPaintingTimeElapsedText);
        screenBrightnessButton = v.findViewById(R.id.screenBrightnessButton);
        // Separate padding views exist for portrait and landscape. Both are looked up regardless
        // of the orientation in effect.
        navigationBarPaddingPortrait = v.findViewById(R.id.navigationBarPaddingPortrait);
        navigationBarPaddingLandscape = v.findViewById(R.id.navigationBarPaddingLandscape);
        stabilizationButton = v.findViewById(R.id.stabilizationButton);
        rotationLockButton = v.findViewById(R.id.rotationLockButton);
        cameraShutterSoundButton = v.findViewById(R.id.cameraShutterSoundButton);
        cameraShutterSoundButtonIcon = v.findViewById(R.id.cameraShutterSoundButtonIcon);
        volumeTriggerButton = v.findViewById(R.id.volumeTriggerButton);
        uiSoundsButton = v.findViewById(R.id.uiSoundsButton);
        customSaveLocationButton = v.findViewById(R.id.customSaveLocationButton);
        focusIndicator = v.findViewById(R.id.focusIndicator);

        infoButtonPointer = v.findViewById(R.id.infoButtonPointer);
        singleShootingButton = v.findViewById(R.id.singleShootingButton);
        bracketShootingButton = v.findViewById(R.id.bracketShootingButton);
        bracketingFramesButtonsContainer = v.findViewById(R.id.bracketingFramesButtonsContainer);
        bracketingExposureContainer = v.findViewById(R.id.bracketingExposureContainer);
        bracketingSeekBar = v.findViewById(R.id.bracketingSeekBar);
        bracketText = v.findViewById(R.id.bracketText);
        bracket2FramesButton = v.findViewById(R.id.bracket2FramesButton);
        bracket3FramesButton = v.findViewById(R.id.bracket3FramesButton);
        bracket5FramesButton = v.findViewById(R.id.bracket5FramesButton);
        bracket7FramesButton = v.findViewById(R.id.bracket7FramesButton);
        hdrShootingButton = v.findViewById(R.id.hdrShootingButton);
        customAspectRatioCTextHack = v.findViewById(R.id.customAspectRatioCTextHack);
        // Typed as PopupBackground, so the layout must declare that class for this id.
        customAspectRatioContainer = v.findViewById(R.id.customAspectRatioContainer);
        customAspectRatioWidthEditText = v.findViewById(R.id.customAspectRatioWidthEditText);
        customAspectRatioHeightEditText = v.findViewById(R.id.customAspectRatioHeightEditText);
        lightPaintingLengthSeekBar = v.findViewById(R.id.lightPaintingLengthSeekBar);
        lightPaintingLengthText = v.findViewById(R.id.lightPaintingLengthText);
        driveModeUITitleBarExtras = v.findViewById(R.id.driveModeUITitleBarExtras);
        lensButtonsContainer = v.findViewById(R.id.lensButtonsContainer);
        flashButtonsContainer = v.findViewById(R.id.flashButtonsContainer);
        flashButtonsContainerDecoration = v.findViewById(R.id.flashButtonsContainerDecoration);
        lensButton0 = v.findViewById(R.id.lensButton0);
        lensButton1 = v.findViewById(R.id.lensButton1);
        lensButton2 = v.findViewById(R.id.lensButton2);
        lensButton3 = v.findViewById(R.id.lensButton3);
        lensButton4 = v.findViewById(R.id.lensButton4);
        lensButton5 = v.findViewById(R.id.lensButton5);
        imagePlusButton = v.findViewById(R.id.imagePlusButton);
        imagePlusButtonValue = v.findViewById(R.id.imagePlusButtonValue);
        imagePlusButtonLabel = v.findViewById(R.id.imagePlusButtonLabel);
        sharpnessButton = v.findViewById(R.id.sharpnessButton);
        sharpnessButtonText = v.findViewById(R.id.sharpnessButtonText);
        shutterPreviewButton = v.findViewById(R.id.shutterPreviewButton);
        timelapse24FPSButton = v.findViewById(R.id.timelapse24FPSButton);
        timelapse25FPSButton = v.findViewById(R.id.timelapse25FPSButton);
        timelapse30FPSButton = v.findViewById(R.id.timelapse30FPSButton);
        timelapse60FPSButton = v.findViewById(R.id.timelapse60FPSButton);
        timelapseFPSSection = v.findViewById(R.id.timelapseFPSSection);

        batteryText = v.findViewById(R.id.batteryText);
        storageText = v.findViewById(R.id.storageText);
        photoModeIcon = v.findViewById(R.id.photoModeIcon);
        videoModeIcon = v.findViewById(R.id.videoModeIcon);
        slomoModeIcon = v.findViewById(R.id.slomoModeIcon);
        lightPaintingModeIcon = v.findViewById(R.id.lightPaintingModeIcon);
        timelapseModeIcon = v.findViewById(R.id.timelapseModeIcon);

        bottomBarFlashButton = v.findViewById(R.id.bottomBarFlashButton);
        bottomBarWBButton = v.findViewById(R.id.bottomBarWBButton);
        bottomBarISOButton = v.findViewById(R.id.bottomBarISOButton);
        bottomBarShutterButton = v.findViewById(R.id.bottomBarShutterButton);
        bottomBarFocusButton = v.findViewById(R.id.bottomBarFocusButton);
        focusSliderContainer = v.findViewById(R.id.focusSliderContainer);
        focusSliderContainerInnerLinearLayout = v.findViewById(R.id.focusSliderContainerInnerLinearLayout);
        // ProShotSlider is a custom type, as is ecDial above. The layout view for this id must be
        // that class.
        focusSlider = v.findViewById(R.id.focusSlider);
        flashButtonsOuterLinearLayout = v.findViewById(R.id.flashButtonsOuterLinearLayout);
        flashButtonsContainerLinearLayout = v.findViewById(R.id.flashButtonsContainerLinearLayout);
        autoFocusButton = v.findViewById(R.id.autoFocusButton);
        manualFocusButton = v.findViewById(R.id.manualFocusButton);
        slomoSettingsContainer = v.findViewById(R.id.slomoSettingsContainer);
        slomoNotAvailableSettingsContainer = v.findViewById(R.id.slomoNotAvailableSettingsContainer);
        slomo720pButton = v.findViewById(R.id.slomo720pButton);
        slomo1080pButton = v.findViewById(R.id.slomo1080pButton);
        slomo4KButton = v.findViewById(R.id.slomo4KButton);
        slomoFrameRate100 = v.findViewById(R.id.slmoFrameRate100);
        slomoFrameRate120 = v.findViewById(R.id.slomoFrameRate120);
        slomoFrameRate240 = v.findViewById(R.id.slomoFrameRate240);
        topBarContainer = v.findViewById(R.id.topBarContainer);
        topBarLinearLayoutOuterButtons = v.findViewById(R.id.topBarLinearLayoutOuterButtons);
        topBarLinearLayoutInnerButtons = v.findViewById(R.id.topBarLinearLayoutInnerButtons);

        aeButton = v.findViewById(R.id.aeButton);
        aeButtonContainer = v.findViewById(R.id.aeButtonContainer);
        topBarVideoTimelapsePlaceholder = v.findViewById(R.id.topBarVideoTimelapsePlaceholder);
        audioBarContainerPortrait = v.findViewById(R.id.audioBarContainerPortrait);
        audioBarPortrait = v.findViewById(R.id.audioBarPortrait);
        driveModeButtonText = v.findViewById(R.id.driveModeButtonText);
        driveModeButtonTextCopy = v.findViewById(R.id.driveModeButtonTextCopy);
        imageFormatZoomAndECLabels = v.findViewById(R.id.imageFormatZoomAndECLabels);
        imageFormatZoomAndECLabelsContainer = v.findViewById(R.id.imageFormatZoomAndECLabelsContainer);
        resolutionButtonsContainer = v.findViewById(R.id.resolutionButtonsContainer);
        resumeSettingsButton = v.findViewById(R.id.resumeSettingsButton);
        resumeSettingsValue = v.findViewById(R.id.resumeSettingsValue);

        videoAndTimelapseStatsText = v.findViewById(R.id.videoAndTimelapseStatsText);

        mwbHackButton = v.findViewById(R.id.mwbHackButton);
        isoShrHackButton = v.findViewById(R.id.isoShrHackButton);
        manualFocusHackButton = v.findViewById(R.id.manualFocusHackButton);
        rawHackButton = v.findViewById(R.id.rawHackButton);

        micIcon = v.findViewById(R.id.micIcon);

        modeUITargetDecoration = v.findViewById(R.id.modeUITargetDecoration);
        shutterCooldownProgressIndicator = v.findViewById(R.id.shutterCooldownProgressIndicator);
        justForClicks = v.findViewById(R.id.justForClicks);

        storageLocationText = v.findViewById(R.id.storageLocationText);

        resolutionHighButton = v.findViewById(R.id.resolutionHighButton);
        resolutionMidButton = v.findViewById(R.id.resolutionMidButton);
        resolutionLowButton = v.findViewById(R.id.resolutionLowButton);

        videoModeHighFrameRateWarning = v.findViewById(R.id.videoModeHighFrameRateWarning);

        showHacksButton = v.findViewById(R.id.showHacksButton);

        customModesDescription = v.findViewById(R.id.customModesDescription);
        customModeEVText = v.findViewById(R.id.customModeEVText);
        customModeWBText = v.findViewById(R.id.customModeWBText);
        customModeISOText = v.findViewById(R.id.customModeISOText);
        customModeSHRText = v.findViewById(R.id.customModeSHRText);
        customModeFocText = v.findViewById(R.id.customModeFocText);
        customModeEVVal = v.findViewById(R.id.customModeEVVal);
        customModeWBVal = v.findViewById(R.id.customModeWBVal);
        customModeISOVal = v.findViewById(R.id.customModeISOVal);
        customModeSHRVal = v.findViewById(R.id.customModeSHRVal);
        customModeFocVal = v.findViewById(R.id.customModeFocVal);

        vxModeButtonParent = v.findViewById(R.id.vxModeButtonParent);
        vxModeButton = v.findViewById(R.id.vxModeButton);
        vxModeButtonText = v.findViewById(R.id.vxModeButtonText);
        vxModeButtonIcon = v.findViewById(R.id.vxModeButtonIcon);

        vxButtonsContainer = v.findViewById(R.id.vxButtonsContainer);
        vxButtonsContainerDecoration = v.findViewById(R.id.vxButtonsContainerDecoration);

        vxSelectorLinearLayout = v.findViewById(R.id.vxSelectorLinearLayout);
        vxOffButton = v.findViewById(R.id.vxOffButton);
        vxBeautyButton = v.findViewById(R.id.vxBeautyButton);
        vxBokehButton = v.findViewById(R.id.vxBokehButton);
        vxHDRButton = v.findViewById(R.id.vxHDRButton);
        vxNightButton = v.findViewById(R.id.vxNightButton);
        wbButtonsContainer = v.findViewById(R.id.wbButtonsContainer);
        wbButtonsContainerDecoration = v.findViewById(R.id.wbButtonsContainerDecoration);
        wbButtonsContainerLinearLayout = v.findViewById(R.id.wbButtonsContainerLinearLayout);
        mwbSliderContainerLinearLayout = v.findViewById(R.id.mwbSliderContainerLinearLayout);
        wbButtonsOuterLinearLayout = v.findViewById(R.id.wbButtonsOuterLinearLayout);
        // Both WB containers and the slider are looked up unconditionally. Any of them missing
        // from the layout leaves its field null without an error here.
        mwbSlider = v.findViewById(R.id.mwbSlider);

        minMWBText = v.findViewById(R.id.minMWBText);
        maxMWBText = v.findViewById(R.id.maxMWBText);

        mirrorSelfieButton = v.findViewById(R.id.mirrorSelfieButton);
        videoMicHzButton = v.findViewById(R.id.videoMicHzButton);
        videoMicHzButtonText = v.findViewById(R.id.videoMicHzButtonText);
        videoMicBitrateButton = v.findViewById(R.id.videoMicBitrateButton);
        videoMicBitrateButtonText = v.findViewById(R.id.videoMicBitrateButtonText);
        videoExternalMicrophoneNameLabel = v.findViewById(R.id.videoExternalMicrophoneNameLabel);
        videoUIMicIcon = v.findViewById(R.id.videoUIMicIcon);

        slomoMicHzButton = v.findViewById(R.id.slomoMicHzButton);
        slomoMicHzButtonText = v.findViewById(R.id.slomoMicHzButtonText);
        slomoMicBitrateButton = v.findViewById(R.id.slomoMicBitrateButton);
        slomoMicBitrateButtonText = v.findViewById(R.id.slomoMicBitrateButtonText);
        slomoExternalMicrophoneNameLabel = v.findViewById(R.id.slomoExternalMicrophoneNameLabel);
        slomoUIMicIcon = v.findViewById(R.id.slomoUIMicIcon);
        slomoWarningText = v.findViewById(R.id.slomoWarningText);

        exitDemoButton = v.findViewById(R.id.exitDemoButton);
    }

}
