package com.evtetix.proshot2.fragments;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.camera2.CaptureRequest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.evtetix.proshot2.CameraModeSettings;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.ViewGrid;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.ProShotSlider;
import com.evtetix.proshot2.views.ViewLevel;

public class CameraUIFragment extends ProShotViewPagerFragment {

    //
    // GRIDS
    //
    private void setGrid(boolean forceOff) {
        int gridNumber = Globals.userPrefs.getUserPrefsInt("USER_PREFS_GRID");

        gridButtonText.setVisibility(View.GONE);

        if (gridNumber > 0) {
            // The number label appears whenever a grid is chosen. With forceOff it shows the word
            // "grid" instead of the number.
            gridButtonText.setVisibility(View.VISIBLE);
        }

        if (forceOff || gridNumber == 0) {
            gridButtonText.setText(getString(R.string.grid).toUpperCase());
            gridView.setVisibility(View.GONE);
            Utils.onScreenButton_setState(gridButton.getChildAt(0), mContext, Utils.BUTTON_STATE.UNSET, false);
            gridButton.getChildAt(0).setBackground(getResources().getDrawable(R.drawable.transparent, null));
        } else {
            gridButtonText.setText("" + gridNumber);
            gridView.setVisibility(View.VISIBLE);
            int screenWidth = Utils.getRealScreenSize(mContext).x;
            int screenHeight = Utils.getRealScreenSize(mContext).y;

            if (Utils.isLandscape(currentOrientation)) {
                // The cutout is taken off the width in landscape and off the height in portrait.
                // The same crop is used for the touch area and the aspect ratio borders so that
                // all three line up.
                screenWidth -= cutoutWidth;
            } else {
                screenHeight -= cutoutHeight;
            }

            Rect r = Utils.cropRectBasedOnCurrentAspectRatio(screenWidth, screenHeight, currentOrientation, false, isRecordingVideoPlusViewfinderHack());
            ViewGroup.LayoutParams l = gridView.getLayoutParams();
            l.width = r.width();
            l.height = r.height();
            gridView.setLayoutParams(l);
        }

        gridButtonText.setBackgroundColor(Globals.accentColor);
        gridButtonText.setTextColor(Globals.secondaryColor);
        gridButtonText.invalidate();

        float offset = getViewfinderPositionOffset();
        // Both axes are reset first so that an offset from the previous orientation does not
        // remain on the other axis.
        gridView.setTranslationX(0);
        gridView.setTranslationY(0);

        if (Utils.isLandscape(currentOrientation)) {
            gridView.setTranslationX(offset);
        } else {
            gridView.setTranslationY(offset);
        }
    }

    //
    // WHITE BALANCE
    //
    private void setNewWBValue(int wbValue, int caller) {
        CameraModeSettings cameraModeSettings = Utils.getCameraModeSettings(Globals.currentCameraMode);
        cameraModeSettings.wbValue = wbValue;

        int newCameraMode = getCameraModeBasedOnWbISOorShutter(cameraModeSettings);
        boolean setMode = false;

        // The mode is never switched while the mode dial is open or about to open.
        if (Globals.currentCameraMode != newCameraMode && !hackIsCameraModeDialAboutToOpen && !cameraModeDialIsOpen) {
            Globals.currentCameraMode = newCameraMode;
            setMode = true;
        }

        // This saves under the current mode after any switch. When the mode changed, the settings
        // read from the old mode are stored under the new one.
        Utils.setCameraModeSettings(Globals.currentCameraMode, cameraModeSettings);

        mUIMainActivityInterface.settingChanged();

        // -9999 means the caller handles the UI update itself
        if (setMode && !cameraModeDialIsOpen && caller != -9999) {
            setCameraMode(newCameraMode);
        }

        if (caller != -9999) {
            setWBButtons();
        }
    }

    private void setWBButtons() {
        int wbValue = Utils.getCurrentCameraModeSettings().wbValue;
        View[] wbButtons = new View[]{
            wbAutoButton,
            wbIncandescentButton,
            wbFluorescentButton,
            wbDaylightButton,
            wbCloudyButton,
            wbManualButton,
            wbLockButton
        };

        // All buttons are re-enabled before the capability checks. This lets a button disabled for
        // an earlier camera become usable again.
        enableButton(wbButtons);

        // first, unset all buttons
        for (int i = 0; i < wbButtons.length; i++) {
            Utils.onScreenButton_setState(wbButtons[i], mContext, Utils.BUTTON_STATE.UNSET, false);
        }

        // disable buttons which aren't available
        if (!Utils.cameraProperties.wbModes.contains(2)) {
            disableButton(new View[]{wbIncandescentButton});
        }

        if (!Utils.cameraProperties.wbModes.contains(3)) {
            disableButton(new View[]{wbFluorescentButton});
        }

        if (!Utils.cameraProperties.wbModes.contains(5)) {
            disableButton(new View[]{wbDaylightButton});
        }

        if (!Utils.cameraProperties.wbModes.contains(6)) {
            disableButton(new View[]{wbCloudyButton});
        }

        if (!Utils.cameraProperties.supportsMWB) {
            disableButton(new View[]{wbManualButton});
        }

        wbButtonsContainerLinearLayout.setVisibility(View.VISIBLE);
        mwbSliderContainerLinearLayout.setVisibility(View.GONE);

        switch (wbValue) {
            case CaptureRequest.CONTROL_AWB_MODE_AUTO:
            // Any wbValue not listed here shows Auto as selected.
            default:
                Utils.onScreenButton_setState(wbAutoButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT:
                Utils.onScreenButton_setState(wbIncandescentButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT:
                Utils.onScreenButton_setState(wbFluorescentButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT:
                Utils.onScreenButton_setState(wbDaylightButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            case CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT:
                Utils.onScreenButton_setState(wbCloudyButton, mContext, Utils.BUTTON_STATE.SET, false);
                break;
            // A wbValue of 6500 marks manual mode. The actual temperature is held in
            // manualWBValue.
            case 6500: // manual white balance
                Utils.onScreenButton_setState(wbManualButton, mContext, Utils.BUTTON_STATE.SET, false);
                wbButtonsContainerLinearLayout.setVisibility(View.GONE);
                mwbSliderContainerLinearLayout.setVisibility(View.VISIBLE);

                // convert from 1500-9900 to 0-1.f here.
                float pos = (Utils.getCurrentCameraModeSettings().manualWBValue - 1500) / 8400.f;
                mwbSlider.setPercent(pos);
                break;
        }

        if (Globals.isWBLockOn) {
            Utils.onScreenButton_setState(wbLockButton, mContext, Utils.BUTTON_STATE.SET, false);
        }

        wbLockButton.setTypeface(Typeface.MONOSPACE);
        updateBottomBarWBLabel();
        setMWBButton();
    }

    private void setMWBButton() {
        // set M label
        if (Utils.getCurrentCameraModeSettings().wbValue == 6500) {
            wbManualButtonText.setText(Utils.getCurrentCameraModeSettings().manualWBValue + "K");
        } else {
            wbManualButtonText.setText("M");
        }
    }

    //
    // EXTENSIONS
    //
    private void setVXButtons() {
        FrameLayout[] vxButtons = new FrameLayout[]{
            vxOffButton,
            vxBeautyButton,
            vxBokehButton,
            vxHDRButton,
            vxNightButton
        };

        // first, unset all buttons
        for (int i = 0; i < vxButtons.length; i++) {
            Utils.onScreenButton_setState(vxButtons[i], mContext, Utils.BUTTON_STATE.UNSET, false);
        }

        // disable buttons which aren't available
        // (1 = beauty, 2 = bokeh, 3 = HDR, 4 = night)
        if (!Utils.cameraProperties.extendedSceneModes.contains(1)) {
            disableButton(new View[]{vxBeautyButton});
        }

        if (!Utils.cameraProperties.extendedSceneModes.contains(2)) {
            disableButton(new View[]{vxBokehButton});
        }

        if (!Utils.cameraProperties.extendedSceneModes.contains(3)) {
            disableButton(new View[]{vxHDRButton});
        }

        if (!Utils.cameraProperties.extendedSceneModes.contains(4)) {
            disableButton(new View[]{vxNightButton});
        }

        // Whatever these two lines set, text visibility is set again below. The icon replaces the
        // text only when an extension is active or the camera offers exactly one mode.
        vxModeButtonText.setVisibility(View.GONE);
        vxModeButtonIcon.setVisibility(View.VISIBLE);
        Utils.onScreenButton_setState(vxModeButton, mContext, Utils.BUTTON_STATE.UNSET, false);

        if (Globals.useExtensionSession) {
            Utils.onScreenButton_setState(vxModeButton, mContext, Utils.BUTTON_STATE.SET, false);

            // A type that is not 1 to 4 leaves every mode button unset except the mode button
            // itself.
            switch (Globals.extensionSessionType) {
                case 2:
                    Utils.onScreenButton_setState(vxBokehButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 4:
                    Utils.onScreenButton_setState(vxNightButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 1:
                    Utils.onScreenButton_setState(vxBeautyButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
                case 3:
                    Utils.onScreenButton_setState(vxHDRButton, mContext, Utils.BUTTON_STATE.SET, false);
                    break;
            }
        } else {
            Utils.onScreenButton_setState(vxOffButton, mContext, Utils.BUTTON_STATE.SET, false);
            vxModeButtonText.setText("X-MODE");
        }

        vxModeButtonText.setVisibility(View.VISIBLE);
        vxModeButtonIcon.setVisibility(View.GONE);

        if (Globals.useExtensionSession || Utils.cameraProperties.extendedSceneModes.size() == 1) {
            switch (Globals.extensionSessionType) {
                case 1:
                    vxModeButtonText.setVisibility(View.GONE);
                    vxModeButtonIcon.setVisibility(View.VISIBLE);
                    vxModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.beauty));
                    break;
                case 2:
                    vxModeButtonText.setVisibility(View.GONE);
                    vxModeButtonIcon.setVisibility(View.VISIBLE);
                    vxModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.aperture));
                    break;
                case 3:
                    // HDR keeps the text label, and the other modes switch to an icon.
                    vxModeButtonText.setText("HDR");
                    break;
                case 4:
                    vxModeButtonText.setVisibility(View.GONE);
                    vxModeButtonIcon.setVisibility(View.VISIBLE);
                    vxModeButtonIcon.setImageDrawable(mContext.getDrawable(R.drawable.night_mode));
                    break;
            }
        }

        vxModeButtonText.setTypeface(Typeface.MONOSPACE);
    }

    public void setViewfinderTouchArea() {
        int screenWidth = Utils.getRealScreenSize(mContext).x;
        int screenHeight = Utils.getRealScreenSize(mContext).y;
        if (Utils.isLandscape(currentOrientation)) {
            screenWidth -= cutoutWidth;
        } else {
            screenHeight -= cutoutHeight;
        }

        Rect r = Utils.cropRectBasedOnCurrentAspectRatio(screenWidth, screenHeight, currentOrientation, false, isRecordingVideoPlusViewfinderHack());
        ViewGroup.LayoutParams l = viewfinderTouchArea.getLayoutParams();
        l.width = r.width();
        l.height = r.height();
        viewfinderTouchArea.setLayoutParams(l);

        float offset = getViewfinderPositionOffset();
        viewfinderTouchArea.setTranslationX(0);
        viewfinderTouchArea.setTranslationY(0);

        if (Utils.isLandscape(currentOrientation)) {
            viewfinderTouchArea.setTranslationX(offset);
        } else {
            viewfinderTouchArea.setTranslationY(offset);
        }
    }
    //
    // LEVEL
    //

    public void accelerometerUpdate(float x, float y, float z) {
        // The text readout is written only at level setting 2 or higher. Setting 1 shows just the
        // horizontal bar.
        if (currentOrientation == 1) {
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL") > 1) {
                levelText.setText(String.format("%.1f°, %.1f°", y, x));
            }
        } else if (currentOrientation == 8) {
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL") > 1) {
                levelText.setText(String.format("%.1f°, %.1f°", -1 * (y + 90), x));
            }
        } else {
            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL") > 1) {
                levelText.setText(String.format("%.1f°, %.1f°", -1 * (y - 90), x));
            }
        }

        float a = 0;
        float hsl[] = new float[3];
        ColorUtils.colorToHSL(Globals.accentColor, hsl);

        if (currentOrientation == 1) {
            a = Math.max(-20, Math.min(20, y));
        } else {
            // In other orientations the reading is measured from ±90, so |y| - 90 is the tilt. It
            // is clamped to ±20 like orientation 1 so that a 0..1 mapping works the same way.
            a = Math.max(-20, Math.min(20, Math.abs(y) - 90));

            if (currentOrientation == 8) {
                // Orientation 8 flips the sign so that the bar turns the same way on screen as in
                // the other landscape case.
                a *= -1;
            }
        }

        a += 20;
        a /= 40;

        // a is the clamped tilt mapped to 0..1, and 0.5 means level. The bar turns up to ±22.5°,
        // so y = 10 in orientation 1 gives a = 30 / 40 = 0.75 and a rotation of 11.25°.
        horizontalLevel.setRotation((a - 0.5f) * 45f);

        // 2.5% tolerance
        if (Math.abs(a - 0.5) <= 0.025) {
            // When the accent's lightness is 0.9 or more, the level state shows opaque green
            // instead of the accent colour.
            if (hsl[2] >= 0.9) {
                horizontalLevel.setBackgroundColor(0xFF00FF00);
            } else {
                horizontalLevel.setBackgroundColor(Globals.accentColor);
            }
        } else {
            horizontalLevel.setBackgroundColor(Globals.primaryColor);
        }

        if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL") > 1) {
            // The vertical level uses ±30° over 0..1. The band 0.4875..0.5125 is ±0.0125 × 60,
            // which is ±0.75° of tilt.
            float b = Math.max(-30, Math.min(30, x));
            b += 30;
            b /= 60;

            // At b = 1 the marker moves up by a third of the container height, and at b = 0 it
            // moves down by a third.
            verticalLevel.setTranslationY((b - 0.5f) * -levelContainer.getHeight() * 2.f / 3.f);

            if (b > 0.4875 && b < 0.5125) {
                if (hsl[2] >= 0.9) {
                    verticalLevel.getChildAt(0).setBackgroundColor(0xFF00FF00);
                    verticalLevel.getChildAt(1).setBackgroundColor(0xFF00FF00);
                } else {
                    verticalLevel.getChildAt(0).setBackgroundColor(Globals.accentColor);
                    verticalLevel.getChildAt(1).setBackgroundColor(Globals.accentColor);
                }
            } else {
                verticalLevel.getChildAt(0).setBackgroundColor(Globals.primaryColor);
                verticalLevel.getChildAt(1).setBackgroundColor(Globals.primaryColor);
            }
        }
    }

    private boolean allowButtonAnimation() {
        // Button state changes are not animated while the UI is first being built.
        if (settingUpUI) {
            return false;
        } else {
            return true;
        }
    }

    private void setLevel(boolean disable) {
        // Level setting 0 or a forced disable hides the level. It also stops fast accelerometer
        // updates, which run only while the level is shown.
        if (disable || Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL") == 0) {
            levelContainer.setVisibility(View.GONE);
            levelText.setVisibility(View.GONE);

            // The interface can be null here, so the request is skipped in that case.
            if (mUIMainActivityInterface != null) {
                mUIMainActivityInterface.requestFastAccelerometerUpdate(false);
            }

            Utils.onScreenButton_setState(levelButton, mContext, Utils.BUTTON_STATE.UNSET, false);
            levelButton.setText(getString(R.string.level));
        } else {
            levelContainer.setVisibility(View.VISIBLE);
            levelText.setVisibility(View.GONE);
            verticalLevel.setVisibility(View.GONE);

            String levelString = getString(R.string.level);

            // One space is added when the label is shorter than 7 characters. Together with the
            // monospace typeface, this keeps the number aligned.
            if (levelString.length() < 7) {
                levelString += " ";
            }

            if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL") == 1) {
                Utils.onScreenButton_setState(levelButton, mContext, Utils.BUTTON_STATE.SET, allowButtonAnimation());
                levelButton.setText(levelString + "1");
            } else if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL") == 2) {
                verticalLevel.setVisibility(View.VISIBLE);
                // Setting 2 never animates the button, while setting 1 animates it unless the UI
                // is still being set up.
                Utils.onScreenButton_setState(levelButton, mContext, Utils.BUTTON_STATE.SET, false);
                levelButton.setText(levelString + "2");
            }

            if (mUIMainActivityInterface != null) {
                mUIMainActivityInterface.requestFastAccelerometerUpdate(true);
            }
        }

        levelButton.setTypeface(Typeface.MONOSPACE);
        viewLevel.invalidate();
        horizontalLevel.invalidate();
    }

    private void setAspectRatioBorders(boolean animate) {
        int screenWidth = Utils.getRealScreenSize(mContext).x;
        int screenHeight = Utils.getRealScreenSize(mContext).y;
        if (Utils.isLandscape(currentOrientation)) {
            screenWidth -= cutoutWidth;
        } else {
            screenHeight -= cutoutHeight;
        }

        Rect r = Utils.cropRectBasedOnCurrentAspectRatio(screenWidth, screenHeight, currentOrientation, false, isRecordingVideoPlusViewfinderHack());

        // With a screen height of 2000 and a crop height of 1500, each of the top and bottom bars
        // is 250. Results below 1, including negative ones, become 0.
        int barThickness = (screenHeight - r.height()) / 2;
        if (barThickness < 1)
            barThickness = 0;

        final FrameLayout borders[] = new FrameLayout[]{aspectRatioBorderTop, aspectRatioBorderBottom, aspectRatioBorderLeft, aspectRatioBorderRight};

        if (animate) {
            for (int i = 0; i < 4; i++) {
                borders[i].getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

                // Old listeners are removed first so that repeated calls don't stack more
                // endTransition callbacks on the same transition.
                for (LayoutTransition.TransitionListener listener : borders[i].getLayoutTransition().getTransitionListeners()) {
                    borders[i].getLayoutTransition().removeTransitionListener(listener);
                }

                borders[i].getLayoutTransition().addTransitionListener(new LayoutTransition.TransitionListener() {
                    @Override
                    public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

                    }

                    @Override
                    public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                        // CHANGING is turned off again once the animation ends, so only the change
                        // that asked for animation is animated.
                        transition.disableTransitionType(LayoutTransition.CHANGING);
                        updateTopPillAreaAndMiscUI();
                    }
                });
            }
        } else {
            // With animate off, every transition type is turned off so that the new sizes snap
            // into place.
            int[] disableTransitions = new int[]{LayoutTransition.CHANGING, LayoutTransition.APPEARING, LayoutTransition.CHANGE_APPEARING, LayoutTransition.DISAPPEARING, LayoutTransition.CHANGE_DISAPPEARING};

            for (int i = 0; i < disableTransitions.length; i++) {
                for (int j = 0; j < borders.length; j++) {
                    borders[j].getLayoutTransition().disableTransitionType(disableTransitions[i]);
                }
            }
        }

        aspectRatioBorderTop.getLayoutParams().width = screenWidth;
        aspectRatioBorderTop.getLayoutParams().height = barThickness;

        aspectRatioBorderBottom.getLayoutParams().width = screenWidth;
        aspectRatioBorderBottom.getLayoutParams().height = barThickness;

        aspectRatioBorderTop.requestLayout();
        aspectRatioBorderBottom.requestLayout();

        barThickness = (screenWidth - r.width()) / 2;
        if (barThickness < 1)
            barThickness = 0;

        aspectRatioBorderLeft.getLayoutParams().width = barThickness;
        aspectRatioBorderLeft.getLayoutParams().height = screenHeight;

        aspectRatioBorderRight.getLayoutParams().width = barThickness;
        aspectRatioBorderRight.getLayoutParams().height = screenHeight;

        aspectRatioBorderLeft.requestLayout();
        aspectRatioBorderRight.requestLayout();

        float offset = getViewfinderPositionOffset();
        View[] views = new View[]{aspectRatioBorderTop, aspectRatioBorderBottom, aspectRatioBorderLeft, aspectRatioBorderRight};
        // Translations are cleared because this view set positions the offset through sizes, not
        // translation.
        for (int i = 0; i < views.length; i++) {
            View v = views[i];
            v.setTranslationX(0);
            v.setTranslationY(0);
        }

        if (Utils.isLandscape(currentOrientation)) {
            // The offset widens one bar and narrows the opposite one by the same amount. The total
            // stays fixed and the uncovered area shifts by the offset. This matches the
            // translation applied to the grid and the touch area.
            views[2].getLayoutParams().width += (int) offset;
            views[3].getLayoutParams().width -= (int) offset;
        } else {
            views[0].getLayoutParams().height += (int) offset;
            views[1].getLayoutParams().height -= (int) offset;
        }
    }

    private void showAllAspectRatioButtons() {
        areAllAspectRatioButtonsShowing = true;
        // While all aspect ratio buttons are shown, the grid button and the AE container are
        // hidden to make room.
        gridButton.setVisibility(View.GONE);
        aeButtonContainer.setVisibility(View.GONE);
        View[] aspectRatioButtons = {
            aspectRatioCustomButton,
            aspectRatio169Button,
            aspectRatio43Button,
            aspectRatio11Button
        };

        for (int i = 0; i < aspectRatioButtons.length; i++) {
            aspectRatioButtons[i].setVisibility(View.VISIBLE);
            ((FrameLayout) aspectRatioButtons[i]).getChildAt(0).setBackgroundColor(0);
        }

        ((FrameLayout) aspectRatioButtons[Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO")]).getChildAt(0).setBackground(getResources().getDrawable(R.drawable.onscreenbutton_nobackground, null));

        for (int i = 0; i < aspectRatioButtons.length; i++) {
            aspectRatioButtons[i].invalidate();
        }
    }

    // data
    private Context mContext;
    private UIMainActivityInterface mUIMainActivityInterface;
    int currentOrientation = 1;
    boolean cameraModeDialIsOpen = false;
    private boolean settingUpUI = true;
    int cutoutWidth = 0, cutoutHeight = 0;
    private boolean hackIsCameraModeDialAboutToOpen = false;

    // camera mode settings buttons
    // white balance
    FrameLayout wbAutoButton,
        wbIncandescentButton,
        wbFluorescentButton,
        wbDaylightButton,
        wbCloudyButton,
        wbManualButton;
    Button wbLockButton;
    LinearLayout wbButtonsContainerLinearLayout, mwbSliderContainerLinearLayout;
    ProShotSlider mwbSlider;

    // extensions
    FrameLayout vxModeButton,
        vxOffButton,
        vxBeautyButton,
        vxBokehButton,
        vxHDRButton,
        vxNightButton;

    ImageView vxModeButtonIcon;
    TextView vxModeButtonText;

    boolean areAllAspectRatioButtonsShowing = false;

    // grid
    FrameLayout gridButton;
    ViewGrid gridView;
    TextView gridButtonText;

    // auto exposure
    FrameLayout aeButtonContainer;

    // viewfinder tap to focus/meter
    FrameLayout viewfinderTouchArea;

    // aspect ratios
    FrameLayout aspectRatioBorderTop,
        aspectRatioBorderBottom,
        aspectRatioBorderLeft,
        aspectRatioBorderRight;
    FrameLayout aspectRatioCustomButton,
        aspectRatio169Button,
        aspectRatio43Button,
        aspectRatio11Button;

    // leveler
    FrameLayout levelContainer, verticalLevel;
    ViewLevel viewLevel;
    View horizontalLevel;
    TextView levelText;
    Button levelButton;

    TextView wbManualButtonText;
}
