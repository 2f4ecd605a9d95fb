package com.evtetix.proshot2.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.ProShotSlider;

public class CameraUIFragment extends ProShotViewPagerFragment {
    private Context mContext;

    private boolean isCameraHardwareReady = false;

    private boolean settingUpUI = true;
    FrameLayout volumeTriggerButton;

    FrameLayout uiSoundsButton;
    FrameLayout stabilizationButton;
    FrameLayout mirrorSelfieButton;
    FrameLayout rotationLockButton;
    FrameLayout screenBrightnessButton;
    FrameLayout cameraShutterSoundButton;
    ImageView cameraShutterSoundButtonIcon;
    TextView jpegButton;
    TextView heicButton;
    TextView rawButton;
    TextView jpegRAWButton;
    TextView heicRAWButton;
    TextView onScreenZoomText;
    TextView onScreenECText;
    ProShotSlider focusSlider;
    TextView resolutionLowButton;
    TextView resolutionMidButton;
    TextView resolutionHighButton;
    TextView h264FormatButton;
    TextView h265FormatButton;
    TextView videoFormatText;
    ImageView mfAssistArrow;
    FrameLayout mfAssistArrowContainer;
    Button manualFocusButton;
    LinearLayout resolutionButtonsContainer;

    private UIMainActivityInterface mUIMainActivityInterface;

    int currentOrientation = 1;

    boolean isImageFormatMenuOpen = false;
    boolean isVideoFormatMenuOpen = false;

    private void openImageFormatMenu() {
        if (isImageFormatMenuOpen){
            // The flag is cleared before setJpegRAW runs, so that method skips its own restore and
            // the on-screen text is restored once, below.
            isImageFormatMenuOpen = false;
            setJpegRAW(true);
            setOnScreenItemValueTextToVisibleWithHack();
            return;
        }
        // A running timelapse blocks only opening. Closing is handled above and still works.
        if (isTimelapseRunning())
            return;
        // These values are hidden while a format menu is open. The close paths restore them
        // through setOnScreenItemValueTextToVisibleWithHack.
        onScreenZoomText.setVisibility(View.INVISIBLE);
        onScreenECText.setVisibility(View.INVISIBLE);


        jpegButton.setText("JPEG");
        heicButton.setText("HEIC");
        rawButton.setText("RAW");
        jpegRAWButton.setText("RAW+JPEG");
        heicRAWButton.setText("RAW+HEIC");

        resolutionButtonsContainer.setVisibility(View.VISIBLE);

        // Slots 2 to 4 all point at the low button, so any index from 0 to 4 (enum values or the
        // saved reduced mode) lands on a button. An index outside that range throws
        // ArrayIndexOutOfBoundsException.
        TextView[] resolutionButtons = {resolutionHighButton, resolutionMidButton, resolutionLowButton, resolutionLowButton, resolutionLowButton};
        for (int i = 0; i < 5; i++) {
            resolutionButtons[i].setVisibility(View.VISIBLE);
        }
        resetFormatAndResolutionButtons();

        resolutionButtons[Globals.IMAGE_RESOLUTION_STATE.HIGH.getValue()].setText(Utils.getNicelyFormattedString(Utils.getImageResolutionInMPRoundedAbove10(Globals.IMAGE_RESOLUTION_STATE.HIGH.getValue())) + " MP");
        resolutionButtons[Globals.IMAGE_RESOLUTION_STATE.MID.getValue()].setText(Utils.getNicelyFormattedString(Utils.getImageResolutionInMPRoundedAbove10(Globals.IMAGE_RESOLUTION_STATE.MID.getValue())) + " MP");
        resolutionButtons[Globals.IMAGE_RESOLUTION_STATE.ULTRA_LOW.getValue()].setText(Utils.getNicelyFormattedString(Utils.getImageResolutionInMPRoundedAbove10(Globals.IMAGE_RESOLUTION_STATE.ULTRA_LOW.getValue())) + " MP");

        jpegButton.setVisibility(View.VISIBLE);
        jpegButton.setTypeface(Typeface.MONOSPACE);

        // The menu counts as open only when there is more than JPEG to choose. With JPEG alone the
        // flag stays false, so every tap runs the open path again.
        if (Utils.cameraProperties.supportsRAW || Utils.cameraProperties.supportsHEIC) {
            isImageFormatMenuOpen = true;
            if (Utils.cameraProperties.supportsRAW)
                rawButton.setVisibility(View.VISIBLE);
            if (Utils.cameraProperties.supportsHEIC)
                heicButton.setVisibility(View.VISIBLE);
            if (Utils.cameraProperties.supportsRAW && Utils.cameraProperties.supportsHEIC)
                heicRAWButton.setVisibility(View.VISIBLE);
            jpegRAWButton.setVisibility(View.VISIBLE);
        }

        // Without RAW support, JPEG is marked whatever the saved mode is.
        if (!Utils.cameraProperties.supportsRAW) {
            Utils.onScreenButton_setState(jpegButton, mContext, Utils.BUTTON_STATE.SET, false);
            jpegButton.setTypeface(Typeface.MONOSPACE);
        } else {
            // There is no default case: a saved mode outside 0 to 4 leaves no format marked.
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE")) {
                case 0:
                    Utils.onScreenButton_setState(jpegButton, mContext, Utils.BUTTON_STATE.SET, false);
                    jpegButton.setTypeface(Typeface.MONOSPACE);
                    break;
                case 1:
                    Utils.onScreenButton_setState(heicButton, mContext, Utils.BUTTON_STATE.SET, false);
                    heicButton.setTypeface(Typeface.MONOSPACE);
                    break;
                case 2:
                    Utils.onScreenButton_setState(rawButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
                    rawButton.setTypeface(Typeface.MONOSPACE);
                    break;
                case 3:
                    Utils.onScreenButton_setState(jpegRAWButton, mContext, Utils.BUTTON_STATE.SET, false);
                    jpegRAWButton.setTypeface(Typeface.MONOSPACE);
                    break;
                case 4:
                    Utils.onScreenButton_setState(heicRAWButton, mContext, Utils.BUTTON_STATE.SET, false);
                    heicRAWButton.setTypeface(Typeface.MONOSPACE);
                    break;

            }
        }

        enableButton(resolutionButtons);

        // Reduced resolutions are only offered for formats without RAW
        if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE") <= 1) {
            int resolutionMode =
                    Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_RESOLUTION_REDUCED_MODE");
            Utils.onScreenButton_setState(resolutionButtons[resolutionMode], mContext, Utils.BUTTON_STATE.SET, false);
            resolutionButtons[resolutionMode].setTypeface(Typeface.MONOSPACE);
        } else {
            // Formats 2 to 4 include RAW, so HIGH is forced and the reduced sizes are disabled.
            Utils.onScreenButton_setState(resolutionButtons[Globals.IMAGE_RESOLUTION_STATE.HIGH.getValue()], mContext, Utils.BUTTON_STATE.SET, false);
            resolutionButtons[Globals.IMAGE_RESOLUTION_STATE.HIGH.getValue()].setTypeface(Typeface.MONOSPACE);
            disableButton(new View[]{resolutionButtons[Globals.IMAGE_RESOLUTION_STATE.MID.getValue()],
                    resolutionButtons[Globals.IMAGE_RESOLUTION_STATE.ULTRA_LOW.getValue()]}, true);
        }
    }

    /**
     * Collapses the format menu to a single button that shows the current resolution and format.
     */
    private void setJpegRAW(boolean withAnimation) {
        if (isImageFormatMenuOpen)
            setOnScreenItemValueTextToVisibleWithHack();
        isImageFormatMenuOpen = false;

        boolean isValidCombination;
        TextView[] metaModeButtons = {jpegButton, heicButton, rawButton, jpegRAWButton, heicRAWButton};

        // Formats apply only in drive mode 0 or in drive mode 4 with timelapse set to photo.
        // Otherwise every format button is hidden and the method returns, leaving the resolution
        // row as it was.
        isValidCombination = Globals.currentDriveMode == 0
                || (Globals.currentDriveMode == 4 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 0);


        if (!isValidCombination) {
            for (int i = 0; i < 5; i++) {
                metaModeButtons[i].setVisibility(View.GONE);
            }
            return;
        }

        for (int i = 0; i < 5; i++) {
            TextView metaModeButton = metaModeButtons[i];
            Utils.onScreenButton_setState(metaModeButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            // The cast requires onscreenbutton_neutral to inflate as a GradientDrawable. The
            // stroke is one dp wide in the outline colour.
            GradientDrawable border = (GradientDrawable) getResources().getDrawable(R.drawable.onscreenbutton_neutral, null);
            border.setStroke((int) Globals.oneDP, Globals.outlineColor);
            metaModeButton.setBackground(border);
            // This is an exact class match, so TextView subclasses keep their typeface here.
            if (metaModeButton.getClass() == TextView.class)
                metaModeButton.setTypeface(Typeface.MONOSPACE);
        }


        jpegButton.setTypeface(Typeface.MONOSPACE);


        TextView buttonToBecomeVisible = jpegButton;
        if (!Utils.cameraProperties.supportsRAW) {
            // Without RAW support the label is refreshed only in drive mode 0. In drive mode 4 the
            // JPEG button is still made visible below but keeps its previous text.
            if (Globals.currentDriveMode == 0) {
                buttonToBecomeVisible.setVisibility(View.VISIBLE);
                buttonToBecomeVisible.setText(Utils.getNicelyFormattedString(Utils.getCurrentImageResolutionInMPRoundedAbove10(false)) + " MP");
                if (withAnimation) {
                    buttonToBecomeVisible.setAlpha(0.0f);
                    buttonToBecomeVisible.animate().alpha(1.0f).setDuration(Globals.fastAnimationSpeed);
                }
            }
        } else {
            SpannableString completeText = new SpannableString("");
            String firstHalf = "";
            String secondHalf = "";
            switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE")) {
                case 0:
                    secondHalf = "MP JPEG";
                    firstHalf = Utils.getNicelyFormattedString(Utils.getCurrentImageResolutionInMPRoundedAbove10(false));
                    buttonToBecomeVisible = jpegButton;
                    break;
                case 1:
                    secondHalf = "MP HEIC";
                    firstHalf = Utils.getNicelyFormattedString(Utils.getCurrentImageResolutionInMPRoundedAbove10(false));
                    buttonToBecomeVisible = heicButton;
                    break;
                case 2:
                    secondHalf = "MP RAW";
                    firstHalf = Utils.getNicelyFormattedString(Utils.getCurrentImageResolutionInMPRoundedAbove10(true));
                    buttonToBecomeVisible = rawButton;
                    break;
                case 3:
                    secondHalf = "MP RAW+";
                    firstHalf = Utils.getNicelyFormattedString(Utils.getCurrentImageResolutionInMPRoundedAbove10(true));
                    buttonToBecomeVisible = jpegRAWButton;
                    break;

                case 4:
                    secondHalf = "MP RAW+";
                    firstHalf = Utils.getNicelyFormattedString(Utils.getCurrentImageResolutionInMPRoundedAbove10(true));
                    buttonToBecomeVisible = heicRAWButton;
                    break;
            }
            completeText = new SpannableString(firstHalf + secondHalf);

            // Shrink the "MP" unit after the number
            completeText.setSpan(new RelativeSizeSpan(0.8f), firstHalf.length(), firstHalf.length() + 2, 0);
            buttonToBecomeVisible.setText(completeText);
            if (withAnimation) {
                buttonToBecomeVisible.setAlpha(0.0f);
                buttonToBecomeVisible.animate().alpha(1.0f).setDuration(Globals.fastAnimationSpeed);
            }
        }

        // Exactly one format button, the chosen one, stays visible.
        for (int i = 0; i < 5; i++) {
            if (metaModeButtons[i] == buttonToBecomeVisible)
                metaModeButtons[i].setVisibility(View.VISIBLE);
            else
                metaModeButtons[i].setVisibility(View.GONE);
        }

        // The children are hidden one by one, so openImageFormatMenu must make each one visible
        // again, as it does before labelling them.
        resolutionButtonsContainer.setVisibility(View.GONE);
        for (int i = 0; i < resolutionButtonsContainer.getChildCount(); i++) {
            resolutionButtonsContainer.getChildAt(i).setVisibility(View.GONE);
        }

        jpegButton.invalidate();
        heicButton.invalidate();
        rawButton.invalidate();
        jpegRAWButton.invalidate();
        heicRAWButton.invalidate();
    }

    private void openVideoFormatMenu() {
        // Recording blocks both opening and closing this menu.
        if (isRecordingVideo())
            return;

        if (isVideoFormatMenuOpen) {
            // The same ordering as the image menu: clear the flag first so
            // closeAndSetVideoFormatMenu does not restore the text a second time.
            isVideoFormatMenuOpen = false;
            closeAndSetVideoFormatMenu();
            setOnScreenItemValueTextToVisibleWithHack();
            return;
        }

        onScreenZoomText.setVisibility(View.INVISIBLE);
        onScreenECText.setVisibility(View.INVISIBLE);
        // H.264 is always offered. H.265 is offered only when supported, and the menu counts as
        // open only then.
        h264FormatButton.setVisibility(View.VISIBLE);
        TextView[] videoFormatButtons = {h264FormatButton, h265FormatButton};
        for (int i = 0; i < 2; i++) {
            TextView metaModeButton = videoFormatButtons[i];
            Utils.onScreenButton_setState(metaModeButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            metaModeButton.setBackground(getResources().getDrawable(R.drawable.onscreenbutton_neutral, null));
            metaModeButton.setTypeface(Typeface.MONOSPACE);
        }

        if (Utils.cameraProperties.supportsH265) {
            isVideoFormatMenuOpen = true;
            h265FormatButton.setVisibility(View.VISIBLE);
            int format = Globals.userPrefs.getUserPrefsInt("VIDEO_FORMAT");

            // A format other than 0 or 1 leaves neither button marked.
            switch (format) {
                case 0:
                    Utils.onScreenButton_setState(h264FormatButton, mContext, Utils.BUTTON_STATE.SET, false);
                    h264FormatButton.setTypeface(Typeface.MONOSPACE);
                    break;
                case 1:
                    Utils.onScreenButton_setState(h265FormatButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
                    h265FormatButton.setTypeface(Typeface.MONOSPACE);
                    break;
            }
        }
    }

    private void closeAndSetVideoFormatMenu() {
        if (isVideoFormatMenuOpen)
            setOnScreenItemValueTextToVisibleWithHack();
        isVideoFormatMenuOpen = false;
        TextView[] videoFormatButtons = {h264FormatButton, h265FormatButton};
        for (int i = 0; i < 2; i++) {
            TextView metaModeButton = videoFormatButtons[i];
            Utils.onScreenButton_setState(metaModeButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            metaModeButton.setBackground(getResources().getDrawable(R.drawable.onscreenbutton_neutral, null));
            metaModeButton.setTypeface(Typeface.MONOSPACE);
        }
        // Only drive modes 1 and 2, or drive mode 4 with timelapse set to video, show a video
        // format. Any other mode hides both buttons.
        if (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2
                || (Globals.currentDriveMode == 4 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1)) {
            int format = Globals.userPrefs.getUserPrefsInt("VIDEO_FORMAT");
            switch (format) {
                case 0:
                    h264FormatButton.setVisibility(View.VISIBLE);
                    h265FormatButton.setVisibility(View.GONE);
                    videoFormatText.setText("H.264");
                    break;
                case 1:
                    h264FormatButton.setVisibility(View.GONE);
                    h265FormatButton.setVisibility(View.VISIBLE);
                    videoFormatText.setText("H.265");
                    break;
            }
        } else {
            h264FormatButton.setVisibility(View.GONE);
            h265FormatButton.setVisibility(View.GONE);
        }
        h264FormatButton.invalidate();
        h265FormatButton.invalidate();
    }

    private void setScreenBrightness(boolean withAnimation) {
        if (Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_MAX_BRIGHTNESS")) {
            Utils.onScreenButton_setState(screenBrightnessButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
        } else {
            Utils.onScreenButton_setState(screenBrightnessButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        }
        // The activity is notified only when withAnimation is true. A call with false updates the
        // button alone.
        if (mUIMainActivityInterface != null && withAnimation)
            mUIMainActivityInterface.screenBrightnessSettingUpdated();
    }

    private void setShutterSound() {
        // A camera that requires a shutter sound forces the click state and ignores the saved
        // preference.
        if (Utils.cameraProperties.requiresShutterSound) {
            Utils.onScreenButton_setState(cameraShutterSoundButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
            cameraShutterSoundButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.camera_shutter_sound_click));
        } else {
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_PLAY_SHUTTER_NOISE") == 0) {
                Utils.onScreenButton_setState(cameraShutterSoundButton, mContext, Utils.BUTTON_STATE.UNSET, allowButtonAnimation());
                cameraShutterSoundButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.camera_shutter_sound_click_off));
            } else if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_PLAY_SHUTTER_NOISE") == 1) {
                Utils.onScreenButton_setState(cameraShutterSoundButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
                cameraShutterSoundButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.camera_shutter_sound_click));
            } else {
                Utils.onScreenButton_setState(cameraShutterSoundButton, mContext, Utils.BUTTON_STATE.SET, false);
                cameraShutterSoundButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.camera_shutter_sound_vibrate));
            }
        }
    }

    private void setVolumeTrigger() {
        if (Globals.userPrefs.getUserPrefsBoolean("ENABLE_VOLUME_TRIGGER")) {
            Utils.onScreenButton_setState(volumeTriggerButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
        } else {
            Utils.onScreenButton_setState(volumeTriggerButton, mContext, Utils.BUTTON_STATE.UNSET, allowButtonAnimation());
        }
    }

    private void setUISounds() {
        // Child 0 must be an ImageView. A value other than 0 to 2 leaves the button unchanged.
        switch (Globals.userPrefs.getUserPrefsInt("USER_PREFS_APP_SOUNDS_VIBRATE_SILENT")) {
            case 0:
                ((ImageView) uiSoundsButton.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.vibrate, null));
                Utils.onScreenButton_setState(uiSoundsButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
                break;
            case 1:
                ((ImageView) uiSoundsButton.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.sounds_on_icon, null));
                Utils.onScreenButton_setState(uiSoundsButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
                break;
            case 2:
                ((ImageView) uiSoundsButton.getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.sounds_off_icon, null));
                Utils.onScreenButton_setState(uiSoundsButton, mContext, Utils.BUTTON_STATE.UNSET, allowButtonAnimation());
                break;
        }
    }

    private void setStabilization() {
        boolean stabEnabled;
        // The preferences store an "off" flag per facing, so the value is inverted.
        if (Utils.cameraProperties.isFrontCamera)
            stabEnabled = !Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_FRONT_STABILIZATION_MODE_OFF");
        else
            stabEnabled = !Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_REAR_STABILIZATION_MODE_OFF");
        if (stabEnabled) {
            Utils.onScreenButton_setState(stabilizationButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
        } else {
            Utils.onScreenButton_setState(stabilizationButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        }
        // The activity is not notified while the UI is still being set up.
        if (!settingUpUI && mUIMainActivityInterface != null)
            mUIMainActivityInterface.settingChanged();
    }

    private void setMirrorSelfie() {
        // The state is cleared first so a disabled preference always ends UNSET.
        Utils.onScreenButton_setState(mirrorSelfieButton, mContext, Utils.BUTTON_STATE.UNSET, false);
        if (Globals.userPrefs.getUserPrefsBoolean("MIRROR_SELFIE")) {
            Utils.onScreenButton_setState(mirrorSelfieButton, mContext, Utils.BUTTON_STATE.SET, false);
        }
    }

    private void setRotationLock(boolean withAnimation) {
        if (Globals.userPrefs.getUserPrefsBoolean("ROTATION_LOCK")) {
            Utils.onScreenButton_setState(rotationLockButton, mContext, Utils.BUTTON_STATE.SET, false);
            // When animating, the lock uses the current orientation. Otherwise it restores the
            // saved one. Unlike the other setters, this one calls the interface without a null
            // check, so the interface must be assigned first.
            mUIMainActivityInterface.setRotationLock(withAnimation ? currentOrientation :
                    Globals.userPrefs.getUserPrefsInt("ROTATION_LOCK_ORIENTATON"));
        } else {
            Utils.onScreenButton_setState(rotationLockButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            mUIMainActivityInterface.setRotationLock(-1);
        }
    }


    private void playMFAssistHintAnimation() {
        mfAssistArrowContainer.setVisibility(View.VISIBLE);
        // The arrow moves 40 dp upward, and a factor of 2 makes it slow down more sharply at the
        // end.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, Utils.convertDpToPixel(-40));
        animation.setDuration(1500);
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(2);
        animation.setInterpolator(decelerateInterpolator);
        // -1 is Animation.INFINITE, so the hint loops until stopMFAssistHintAnimation clears it.
        animation.setRepeatCount(-1);
        animation.setRepeatMode(-1);
        mfAssistArrow.startAnimation(animation);

    }

    private void stopMFAssistHintAnimation() {
        mfAssistArrow.clearAnimation();
        mfAssistArrowContainer.setVisibility(View.GONE);
    }

    private void enableManualFocus() {
        Globals.isManualFocusEnabled = true;
        closeFocusTarget();

        setFocusBarButtons();

        // mfPercent runs from 0 to 1 and is shown as a truncated whole number: 0.537 shows "53".
        manualFocusButton.setText((int) (Globals.mfPercent * 100) + "");
        if (!settingUpUI && mUIMainActivityInterface != null)
            mUIMainActivityInterface.manualFocusStateChanged();
    }

    private void disableManualFocus() {
        Globals.isManualFocusEnabled = false;
        // Focus resets to the midpoint, and the slider is synced to it.
        Globals.mfPercent = 0.5f;
        focusSlider.setPercent(Globals.mfPercent);
        setFocusBarButtons();

        // Unlike enableManualFocus, this also waits for the camera hardware before notifying.
        if (!settingUpUI && isCameraHardwareReady && mUIMainActivityInterface != null)
            mUIMainActivityInterface.manualFocusStateChanged();
    }
}
