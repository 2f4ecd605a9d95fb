package com.evtetix.proshot2.fragments;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.AutoFitTextureView;
import com.evtetix.proshot2.views.FocusIndicatorView;
import com.evtetix.proshot2.views.PopupBackground;
import java.util.Date;

/**
 * Camera page of the view pager; builds and refreshes the viewfinder controls once the camera
 * hardware reports ready.
 */
public class CameraUIFragment extends ProShotViewPagerFragment {

    private UIMainActivityInterface mUIMainActivityInterface;

    private boolean isCameraHardwareReady = false;
    private boolean settingUpUI = true;

    /**
     * Called when the camera is ready. This applies the saved preferences to every control,
     * restores or resets focus, AE and zoom, and then clears settingUpUI.
     */
    public void cameraHardwareIsReadyForUse() {
       isCameraHardwareReady = true;
       // Sets the last-press time 500 ms ahead, so an elapsed-time check against it treats the
       // shutter button as just pressed until then.
       timeSinceLastCameraButtonPress = new Date(System.currentTimeMillis() + 500);

       View viewfinderView = getViewfinderView();
       // Without a viewfinder this returns with the hardware flag already set but settingUpUI
       // still true.
       if(viewfinderView == null) return;

       // Assumes the viewfinder is an AutoFitTextureView; any other view type throws here.
       ViewGroup viewFinderParent = (ViewGroup) ((AutoFitTextureView) viewfinderView).getParent();

       if(viewFinderParent.findViewWithTag("BLUR_VIEW_PARENT_TAG") != null) {
           mHandler.postDelayed(this::animateViewUnblur, 400);
       }
       // The touch-blocking view and the blur are removed 400 ms later, in step with the delayed
       // border and focus passes below.
       mHandler.postDelayed(() -> removeTempViewThatBlocksTouches("TEMP_VIEW_TAG"), 400);

        viewfinderUI.setVisibility(View.VISIBLE);
        cameraButtonsContainer.setVisibility(View.VISIBLE);
        topBarContainer.setVisibility(View.VISIBLE);
       cameraModeButtonView.setVisibility(View.VISIBLE);
       driveModeButtonView.setVisibility(View.VISIBLE);
        if(Globals.currentZoom == 1.0f)
            onScreenZoomText.setVisibility(View.GONE);

        // Alpha is zeroed at every zoom level; only the 1.0x case is also removed from layout.
        onScreenZoomText.setAlpha(0.0f);
        mainContainer.findViewById(R.id.texture).setVisibility(View.VISIBLE);
        if(Globals.isViewfinderARenderscriptView)
            mainContainer.findViewById(R.id.texture).setVisibility(View.INVISIBLE);
        if(Utils.cameraProperties.exposureCompensationSupported) {
            float minutes = Math.abs(Utils.cameraProperties.ecMax - Utils.cameraProperties.ecMin);
            double ecStepDouble = Utils.cameraProperties.ecStep.doubleValue();
            int halfEVsInMainActivityEV = (int) (minutes / 2 * ecStepDouble * 100) / 100;
        }

       mHandler.postDelayed(() -> {
            setAspectRatioBorders(true);
       }, 400);

       Globals.isMicConnected = false;
       if(isExternalMicConnected())
           Globals.isMicConnected = true;

       updateTopPillAreaAndMiscUI();

        setGrid(false);
        setWBButtons();
        setVXButtons();
        setViewfinderTouchArea();
        setLevel(false);
        setHistogram();
        setJPEGQuality();
       setNoiseReduction();
       setGPS();
        setTimer();
        setThemeButton();
        setShutterSound();
        setVolumeTrigger();
        setStabilization();
        setMirrorSelfie();
        setRotationLock(false);
        setCustomSaveLocation();
        setFocusPeakingColorButton();

        // Clears the max-brightness pref when the brightness setting can't be changed, so that
        // setScreenBrightness reads the corrected value.
        if (Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_MAX_BRIGHTNESS") && !mUIMainActivityInterface.canChangeScreenBrightnessSetting())
            Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_MAX_BRIGHTNESS", false);
        setScreenBrightness(false);
        setUISounds();
        updateResumeSettingsButton();
        setHackButtons();

        // Lens buttons stay as they are only while recording on a camera that is not a logical
        // multi-camera.
        if (!isRecordingVideo() || Utils.cameraProperties.isLogicalMultiCamera) {
            for (Button b : lensButtons) {
                b.setEnabled(true);
                b.setAlpha(1f);
            }
        }
       if (!Utils.cameraProperties.isLogicalMultiCamera) {
            setLensButtons(false);
       }
       resetFormatAndResolutionButtons();

       rightBarExpanded.outlineColor = Utils.getDimmedAccentColor();

       GradientDrawable sd = (GradientDrawable) getResources().getDrawable(R.drawable.onscreenbutton_neutral, null);
       sd.setStroke(0, Globals.outlineColor);
       bottomBarPanelUITitle.setBackground(sd);

       mUIMainActivityInterface.focusPeakingColorUpdated();

       setCameraMode(Globals.userPrefs.getUserPrefsInt("CurrentCameraMode"));
       setDriveMode(Globals.currentDriveMode);

       // Modes 3 and 4 keep their own exposure compensation; every other mode uses the shared
       // pref.
       if(Globals.currentCameraMode == 3 || Globals.currentCameraMode == 4)
           setECPercent(Utils.getCurrentCameraModeSettings().ecPercent);
       else
           setECPercent(Globals.userPrefs.getUserPrefsFloat("EC_PERCENT_FLOAT_VALUE"));

       // If they come back within the reset delay after leaving, keep the last PF and AE points
       // instead of doing a full reset.
       boolean shouldForceFullReset = false;
       // RESUME_SETTINGS 2 always resets. A value of 0 resets only when the time away exceeds
       // Globals.timeDelayForResettingApp. Any other value never resets.
       if(Globals.userPrefs.getUserPrefsInt("RESUME_SETTINGS") == 2 ||
               (Globals.userPrefs.getUserPrefsInt("RESUME_SETTINGS") == 0 &&
                       (new Date().getTime() - Globals.userPrefs.getUserPrefsLong("TIME_USER_LEFT_APP")) > Globals.timeDelayForResettingApp)) {
           shouldForceFullReset = true;
       }

        if(Globals.isPFEnabled && !shouldForceFullReset) {
            setFocusPoint(Globals.screenFocusPoint);
        } else if(Globals.isManualFocusEnabled) {
            // Runs now and again after 400 ms, once the delayed setup above has run.
            mHandler.postDelayed(this::enableManualFocus, 400);
            enableManualFocus();
        } else {
            mHandler.postDelayed(this::resetFocus, 400);
            resetFocus();
        }

       if(Globals.isAEEnabled && !shouldForceFullReset) {
            setAELockInternal(Globals.aePoint);
        } else {
           resetAE();
       }

        // Zoom goes back to 1.0x only when nothing is capturing and no blur view is being tracked.
        if (shouldForceFullReset && !isRecordingVideo() && !isLightPaintingRunning() && !isTimelapseRunning() && blurViewToKeepTrackOf == null) {
           Globals.currentZoom = 1.0f;
           handleZoom(0.0f, true);
       } else {
           // When zoomed in, the zoom is applied a second time on the next handler pass.
           if (Globals.currentZoom > 1.0f)
               mHandler.post(() -> handleZoom(0, true));
           handleZoom(0.0f, true);
       }

       handleIfFullManualMode();

       if (mUIMainActivityInterface != null)
           mUIMainActivityInterface.settingChanged();

       cameraModeDialBG.invalidate();
       driveModeDialBG.invalidate();
       jpegButton.invalidate();
       heicButton.invalidate();
       jpegLongExposureCooldownIndicator.setIndeterminateTintList(ColorStateList.valueOf(Globals.accentColor));
       jpegLongExposureCooldownIndicator.setProgressTintList(ColorStateList.valueOf(Globals.accentColor));
       rawButton.invalidate();
       jpegRAWButton.invalidate();
       heicRAWButton.invalidate();
       h264FormatButton.invalidate();
       h265FormatButton.invalidate();
       videoFileSizeAndFormatAbbreviatedContainer.invalidate();
       resolutionHighButton.invalidate();
       resolutionMidButton.invalidate();
       resolutionLowButton.invalidate();
       lightPaintingTimeElapsedTextContainer.invalidate();
       modeUIUnderline.setBackgroundColor(Globals.accentColor);
       focusIndicator.setBackground(new FocusIndicatorView());
       bracketingSeekBar.getProgressDrawable().setColorFilter(Globals.accentColor, PorterDuff.Mode.SRC_IN);
       bracketingSeekBar.getThumb().setColorFilter(Globals.accentColor, PorterDuff.Mode.SRC_IN);
       verticalLevel.getChildAt(0).setBackgroundColor(Globals.primaryColor);
       verticalLevel.getChildAt(1).setBackgroundColor(Globals.primaryColor);

       // Cleared only after every setter above has run, so those setters still see the setup
       // phase.
       settingUpUI = false;

       if(driveModeDialIsOpen)
           showHideModeUI(true);
       Globals.firstTimeCameraOpenedOnAppLaunch = false;
   }

   FrameLayout cameraButtonsContainer;
   FrameLayout topBarContainer;
   View modeUIUnderline;
   View focusIndicator;
   SeekBar bracketingSeekBar;
    FrameLayout bottomBarPanelUITitle;
   View cameraModeDialBG;
   FrameLayout cameraModeButtonView;
   FrameLayout driveModeButtonView;
   View driveModeDialBG;
   ProgressBar jpegLongExposureCooldownIndicator;
   FrameLayout verticalLevel;
   FrameLayout mainContainer;
   FrameLayout viewfinderUI;
   PopupBackground rightBarExpanded;
   TextView onScreenZoomText;
   TextView rawButton;
   TextView jpegRAWButton;
   TextView heicRAWButton;
   TextView resolutionHighButton;
   TextView resolutionMidButton;
   TextView resolutionLowButton;
   TextView jpegButton;
   TextView heicButton;
   TextView h264FormatButton;
   TextView h265FormatButton;
   LinearLayout lightPaintingTimeElapsedTextContainer;
   FrameLayout videoFileSizeAndFormatAbbreviatedContainer;
   ViewGroup blurViewToKeepTrackOf = null;
   Handler mHandler;
   Date timeSinceLastCameraButtonPress = new Date();
   Button lensButtons[];
   boolean driveModeDialIsOpen = false;
}
