package com.evtetix.proshot2.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Rational;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetix.proshot2.CameraModeSettings;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.ViewGrid;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.PopupBackground;
import com.evtetix.proshot2.views.ProShotSlider;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main camera controls overlay. uiIsAnimating makes settings panel show and hide calls wait for
 * each other, and the *IsOpen / *IsShowing flags track which single overlay is up.
 */
public class CameraUIFragment extends ProShotViewPagerFragment {

    private UIMainActivityInterface mUIMainActivityInterface;

    //region UI Variables
    ViewGrid gridView;
    FrameLayout mainContainer;
    PopupBackground rightBarExpanded;
    LinearLayout bottomBarTopAreaHighlightContainer;
    LinearLayout isoGridViewContainer;
    LinearLayout shutterGridViewContainer;
    GridView isoGridView;
    GridView shutterGridView;
    TextView rightBarExpandedTitle;
    TextView rightBarExpandedDescription;
    float rightBarExpandedHeight;

    FrameLayout focusTargetContainer;

    ImageView infoButtonPointer; //Used for oscillation animation

    View justForClicks; //needed by vibrator utility

    FrameLayout viewfinderUI;
    LinearLayout imageFormatZoomAndECLabelsContainer;

    View focusIndicator;
    TextView exitDemoButton;
    FrameLayout aeBrackets;

    FrameLayout settingsPanel;
    TextView storageLocationText;

    FrameLayout levelContainer;
    FrameLayout lensButtonsContainer;

    FrameLayout topScreenInfoPill;
    FrameLayout vxModeButtonParent;

    ProShotSlider ecDial;

    private boolean isCameraHardwareReady = false;

    private Context mContext;
    //endregion UI Variables End

    Handler mHandler;
    private boolean settingUpUI = true; //true while initial settings are being applied

    boolean cameraModeDialIsOpen = false;
    boolean driveModeDialIsOpen = false;
    boolean rightBarIsOpen = false;
    boolean settingsPanelIsOpen = false;
    boolean uiIsAnimating = false;
    int currentOrientation = 1;
    boolean isMFBarShowing = false;
    boolean isFlashBarShowing = false;
    boolean isWBBarShowing = false;
    boolean isVXBarShowing = false;
    /**
     * These are replaced with new instances every time they are cancelled.
     */
    Timer rightBarExpandedDescriptonMarqueeStartTimer = new Timer();
    Timer rightBarExpandedDescriptonMarqueeEndTimer = new Timer();

    private boolean isRecordingVideoPlusViewfinderHack() {
        // True while recording, in drive modes 1 or 2, or in drive mode 4 when the timelapse
        // preference is 1.
        return ((isRecordingVideo()) || (Globals.currentDriveMode == 1 || Globals.currentDriveMode == 2 || (Globals.currentDriveMode == 4 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1)));
    }

    public void hideSettingsPanel() {
        if (!(settingsPanelIsOpen))
            return;

        if (uiIsAnimating) {
            // While another panel animation runs, the call retries every 100 ms until
            // uiIsAnimating is cleared in that animation's end action.
            mHandler.postDelayed(() -> hideSettingsPanel(), 100);
            return;
        }

        Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);

        uiIsAnimating = true;
        settingsPanelIsOpen = false;

        settingsPanel.clearAnimation();
        settingsPanel.setTranslationY(0);
        // The panel slides up by the same 312 dp that showSettingsPanel starts from. It becomes
        // GONE only after the slide ends, so it stays drawn while it moves.
        settingsPanel.animate().translationY(-Utils.convertDpToPixel(312)).setDuration(Globals.normalAnimationSpeed).setInterpolator(new DecelerateInterpolator(2)).withLayer().withEndAction(() -> {
            uiIsAnimating = false;
            settingsPanel.setVisibility(View.GONE);
        });

        storageLocationText.setSelected(false);

        View tempView = mainContainer.findViewWithTag("SETTINGS_PANEL_TEMP_VIEW_TAG");
        if (tempView != null) {
            tempView.clearAnimation();
            // The blocker fades out first and is removed only at the end of the fade.
            tempView.animate().alpha(0).setDuration(Globals.normalAnimationSpeed).withLayer().withEndAction(() -> {
                removeTempViewThatBlocksTouches("SETTINGS_PANEL_TEMP_VIEW_TAG");
            });
        }

        settingsPanel.findViewById(R.id.infoButtonPointer).clearAnimation();
        infoButtonPointer.setVisibility(View.GONE);
    }

    private void openCloseRightBar(boolean shouldOpen) {
        if (shouldOpen) {
            rightBarIsOpen = true;

            gridView.setDimView(true);
            levelContainer.setAlpha(0.1f);

            // The pill is dimmed only in landscape but is always restored to full alpha on close.
            if (Utils.isLandscape(currentOrientation))
                topScreenInfoPill.setAlpha(0.1f); //only dim the top info pill in landscape

            lensButtonsContainer.setVisibility(View.INVISIBLE);
            vxModeButtonParent.setVisibility(View.INVISIBLE);
            focusIndicator.setAlpha(0.1f);

            // The exit demo button always follows the focus indicator's alpha.
            exitDemoButton.setAlpha(focusIndicator.getAlpha());

            focusTargetContainer.setAlpha(0.1f);
            aeBrackets.setAlpha(0.1f);
            rightBarExpanded.setVisibility(View.VISIBLE);

            imageFormatZoomAndECLabelsContainer.setAlpha(0.1f);

            //add View that blocks touches while right bar is open; releasing a touch on it closes the bar
            //region Temp View To Block Touches
            int rightBarOpenTempViewIndex = viewfinderUI.indexOfChild(rightBarExpanded);

            View tempView =  makeTempViewToBlockTouches("RIGHT_BAR_TEMP_VIEW_TAG");
            if (tempView != null) {
                final View finalTempView = tempView;
                tempView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            finalTempView.cancelPendingInputEvents();
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (rightBarIsOpen) {
                                openCloseRightBar(false);
                            }
                        }
                        return true;
                    }
                });
                // The blocker is inserted at the popup's index, so it sits just below the popup
                // and above every other viewfinder child. It consumes every touch, and lifting a
                // finger on it closes the bar.
                viewfinderUI.addView(tempView, rightBarOpenTempViewIndex);
            }
            //endregion Temp View To Block Touches

            //animate in
            rightBarExpanded.setScaleX(0.95f);
            rightBarExpanded.setScaleY(0.95f);
            rightBarExpanded.setAlpha(0f);

            rightBarExpanded.animate().scaleX(1).scaleY(1).alpha(1).setInterpolator(new DecelerateInterpolator(2)).withLayer().setDuration(Globals.fastAnimationSpeed).withLayer();
        } else {
            removeTempViewThatBlocksTouches("RIGHT_BAR_TEMP_VIEW_TAG");

            //close
            rightBarIsOpen = false;

            topScreenInfoPill.setAlpha(1);

            levelContainer.setAlpha(1);
            gridView.setDimView(false);

            if (canShowLensButtonsContainer())
                lensButtonsContainer.setVisibility(View.VISIBLE);

            // The VX button comes back only in drive mode 0 and only when extended scene modes
            // exist.
            if (Globals.currentDriveMode == 0 && Utils.cameraProperties.extendedSceneModes.size() > 0)
                vxModeButtonParent.setVisibility(View.VISIBLE);

            focusIndicator.setAlpha(1);

            exitDemoButton.setAlpha(focusIndicator.getAlpha());

            focusTargetContainer.setAlpha(1);
            aeBrackets.setAlpha(1);

            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);

            rightBarExpanded.setCarrotOffset(-9999);

            imageFormatZoomAndECLabelsContainer.setAlpha(1f);

            // Closing clears the highlight only on children 1 to 3.
            final View[] rightBarItems = {bottomBarTopAreaHighlightContainer.getChildAt(1), bottomBarTopAreaHighlightContainer.getChildAt(2), bottomBarTopAreaHighlightContainer.getChildAt(3)};

            for (int i = 0; i < 3; i++)
                rightBarItems[i].setBackgroundColor(Color.TRANSPARENT);

            //animate out
            rightBarExpanded.animate().scaleX(0.95f).scaleY(0.95f).alpha(0).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2)).withLayer().withEndAction(() -> {
                rightBarExpanded.setVisibility(View.GONE); //hide after animation is completed
            });
        }
    }

    private void showSettingsPanel() {
        if (uiIsAnimating) {
            mHandler.postDelayed(() -> showSettingsPanel(), 100);
            return;
        }
        Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        uiIsAnimating = true;

        settingsPanelIsOpen = true;

        // Only the first open item in this order is closed.
        if (cameraModeDialIsOpen)
            openCloseCameraModeDial(false);
        else if (driveModeDialIsOpen)
            openCloseDriveModeDial(false);
        else if (rightBarIsOpen)
            openCloseRightBar(false);


        settingsPanel.clearAnimation();
        settingsPanel.setVisibility(View.VISIBLE);

        settingsPanel.setTranslationY(-Utils.convertDpToPixel(312));
        settingsPanel.animate().translationY(0).setDuration(Globals.normalAnimationSpeed).setInterpolator(new DecelerateInterpolator(2)).withLayer().withEndAction(() -> uiIsAnimating = false);

        //start the storage location marquee after a delay if the panel is still open
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (settingsPanelIsOpen)
                    storageLocationText.setSelected(true);
            }
        }, 1000);


        //add View that event-blocks touches so user doesn't touch main screen elements while settings panel is open
        //region Temp View To Block Touches
        int settingsPanelTempViewIndex = mainContainer.indexOfChild(settingsPanel);

        View tempView = makeTempViewToBlockTouches("SETTINGS_PANEL_TEMP_VIEW_TAG");
        if (tempView != null) {
            tempView.setBackgroundColor(Color.BLACK);
            final View finalTempView = tempView;

            tempView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    finalTempView.cancelPendingInputEvents();
                if (event.getAction() == MotionEvent.ACTION_UP)
                    hideSettingsPanel();
                return true;
            });
            // The blocker goes directly under the settings panel. It fades in from 0 to 0.3 alpha
            // as a black dim, and lifting a finger on it hides the panel.
            mainContainer.addView(tempView, settingsPanelTempViewIndex);

            ((Activity) mContext).runOnUiThread(() -> {
                tempView.clearAnimation();
                tempView.setAlpha(0);
                tempView.animate().alphaBy(0.3f).setDuration(Globals.normalAnimationSpeed).withLayer();
            });
        }

        //endregion Temp View To Block Touches

        infoButtonPointer.setTranslationY(-47 * Globals.oneDP);
    }

    private void oscillateSettingsPanelPointerAnimation() {
        // The pointer moves up 12 dp and back over two seconds, with no net offset per cycle. The
        // loop stops at the next half cycle once the panel closes.
        infoButtonPointer.animate().translationYBy(-12 * Globals.oneDP).setDuration(1000).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().withEndAction(() -> {
            if (settingsPanelIsOpen)
                infoButtonPointer.animate().translationYBy(12 * Globals.oneDP).setDuration(1000).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().withEndAction(() -> {
                    if (settingsPanelIsOpen)
                        oscillateSettingsPanelPointerAnimation();
                });
        });
    }

    private void rightBarItemMouseOver(int rightBarButttonIndex) {
        // If neither grid is visible, a negative index does nothing.
        if (rightBarButttonIndex < 0) {//negative index: use whichever grid is currently showing
            if (isoGridViewContainer.getVisibility() == View.VISIBLE)
                rightBarButttonIndex = 2;
            else if (shutterGridViewContainer.getVisibility() == View.VISIBLE)
                rightBarButttonIndex = 3;
            else
                return;
        }

        // Buttons 0, 1 and 4 close the expanded bar along with the bars that conflict with them.
        // Any other index opens the expanded bar and closes the focus, flash and white balance
        // bars.
        if (isVXBarShowing)
            closeVXBar(rightBarIsOpen, rightBarButttonIndex == 0 || rightBarButttonIndex == 1 || rightBarButttonIndex == 4);

        if (rightBarButttonIndex == 0) {
            if (rightBarIsOpen)
                openCloseRightBar(false);

            if (isMFBarShowing)
                closeFocusBar(rightBarIsOpen, true);

            if (isWBBarShowing)
                closeWBBar(rightBarIsOpen, true);

        } else if (rightBarButttonIndex == 1) {
            if (rightBarIsOpen)
                openCloseRightBar(false);

            if (isFlashBarShowing)
                closeFlashBar(rightBarIsOpen, true);

            if (isMFBarShowing)
                closeFocusBar(rightBarIsOpen, true);

        } else if (rightBarButttonIndex == 4) {
            if (rightBarIsOpen)
                openCloseRightBar(false);

            if (isFlashBarShowing)
                closeFlashBar(rightBarIsOpen, true);

            if (isWBBarShowing)
                closeWBBar(rightBarIsOpen, true);

        } else {//right bar expanded
            if (isMFBarShowing)
                closeFocusBar(rightBarIsOpen, false);

            if (isFlashBarShowing)
                closeFlashBar(rightBarIsOpen, false);

            if (isWBBarShowing)
                closeWBBar(rightBarIsOpen, false);

            if (!rightBarIsOpen)
                openCloseRightBar(true);
        }

        final View[] rightBarItems = {bottomBarTopAreaHighlightContainer.getChildAt(0), bottomBarTopAreaHighlightContainer.getChildAt(1), bottomBarTopAreaHighlightContainer.getChildAt(2), bottomBarTopAreaHighlightContainer.getChildAt(3), bottomBarTopAreaHighlightContainer.getChildAt(4)};

        for (int i = 0; i < 5; i++)
            rightBarItems[i].setBackgroundColor(Color.TRANSPARENT);

        GradientDrawable gradientDrawable;

        if (currentOrientation == 0) {
            gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.bottom_bar_top_area_highlight, null);
            gradientDrawable.setColor(Globals.backgroundBlackColor);
            gradientDrawable.setStroke((int) (1 * Globals.oneDP), Globals.accentColor);
            // In orientation 0 the button row is reversed, so button index i maps to child 4 - i.
            // For example, index 3 highlights child 1.
            rightBarItems[4 - rightBarButttonIndex].setBackground(gradientDrawable);
        } else {
            gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.bottom_bar_top_area_highlight, null);
            gradientDrawable.setColor(Globals.backgroundBlackColor);
            gradientDrawable.setStroke((int) (1 * Globals.oneDP), Globals.accentColor);
            rightBarItems[rightBarButttonIndex].setBackground(gradientDrawable);
        }

        // Only the buttons that use the expanded bar (2 and 3) get the popup positioned and
        // filled.
        if (rightBarButttonIndex != 0 && rightBarButttonIndex != 1 && rightBarButttonIndex != 4) {
            //position right bar popup

            int carrotX = 0;
            int screenMiddleXOrY = mainContainer.getHeight();
            boolean galleryIsAlreadyShowing = uiHasCompletedLayoutHackFlag();
            int carrotHorizontalIndex;
            int carrotVerticalIndex;

            // These index choices decide which window coordinate is read as horizontal and which
            // as vertical. By default they are swapped and measured against the container width,
            // and when uiHasCompletedLayoutHackFlag() is true they are measured against the
            // height.
            if (galleryIsAlreadyShowing) {
                carrotHorizontalIndex = 0;
                carrotVerticalIndex = 1;
            } else {
                //default
                carrotHorizontalIndex = 1;
                carrotVerticalIndex = 0;
                screenMiddleXOrY = mainContainer.getWidth();
            }

            if (currentOrientation == 0) {
                int[] coords = new int[2];
                rightBarItems[4 - rightBarButttonIndex].getLocationInWindow(coords);

                int buttonCenterX = coords[carrotVerticalIndex] + rightBarItems[4 - rightBarButttonIndex].getHeight() / 2;
                int popupMiddleX = screenMiddleXOrY / 2;
                // The carrot offset is the distance in dp from the middle of screenMiddleXOrY to
                // the button centre. For example, a centre at 900 px on a 1080 px span gives 360
                // px, which is 120 dp at a density of 3.
                carrotX = (int) Utils.convertPixelsToDp(buttonCenterX - popupMiddleX, mContext);
            } else if (currentOrientation == 8) {
                int[] coords = new int[2];
                rightBarItems[rightBarButttonIndex].getLocationInWindow(coords);

                int buttonCenterY = coords[carrotVerticalIndex] + rightBarItems[rightBarButttonIndex].getHeight() / 2;
                int popupMiddleX = screenMiddleXOrY / 2;
                carrotX = (int) Utils.convertPixelsToDp(buttonCenterY - popupMiddleX, mContext);
            }

            float previousX = rightBarExpanded.getX();
            float previousY = rightBarExpanded.getY();

            float spaceBetweenPopupAndButton = 8 * Globals.oneDP;

            if (currentOrientation == 0) {
                int[] coords = new int[2];
                rightBarItems[rightBarButttonIndex].getLocationInWindow(coords);

                // Orientation 0 places the popup to the left of the button and orientation 8 to
                // its right, both with an 8 dp gap and centred on the span. Any other orientation
                // centres the popup above the button.
                rightBarExpanded.setTranslationX(coords[carrotHorizontalIndex] - rightBarExpanded.getWidth() - spaceBetweenPopupAndButton);
                rightBarExpanded.setTranslationY(screenMiddleXOrY / 2 - rightBarExpandedHeight / 2f);
            } else if (currentOrientation == 8) {
                int[] coords = new int[2];
                rightBarItems[rightBarButttonIndex].getLocationInWindow(coords);

                rightBarExpanded.setTranslationX(coords[carrotHorizontalIndex] + rightBarItems[rightBarButttonIndex].getWidth() + spaceBetweenPopupAndButton);
                rightBarExpanded.setTranslationY(screenMiddleXOrY / 2 - rightBarExpandedHeight / 2f);
            } else {
                int[] coords = new int[2];
                rightBarItems[rightBarButttonIndex].getLocationInWindow(coords);
                int buttonWidth = rightBarItems[rightBarButttonIndex].getWidth();
                rightBarExpanded.setTranslationX(coords[carrotHorizontalIndex] + buttonWidth / 2 - rightBarExpanded.getWidth() / 2);
                rightBarExpanded.setTranslationY(coords[carrotVerticalIndex] - rightBarExpandedHeight - spaceBetweenPopupAndButton);
            }

            //check if iso or shutter index and make sure correct one is showing

            boolean hasMovedButDidHaveHeightBeforeMove = false;
            // Switching between the ISO and shutter grids at the same popup position still has to
            // run through the steps below.
            if (rightBarButttonIndex == 2 && isoGridViewContainer.getVisibility() != View.VISIBLE)
                hasMovedButDidHaveHeightBeforeMove = true;
            else if (rightBarButttonIndex == 3 && shutterGridViewContainer.getVisibility() != View.VISIBLE)
                hasMovedButDidHaveHeightBeforeMove = true;

            // If setCarrotOffset returns false, the popup has not moved, and the wanted grid is
            // already visible, nothing more is redone. This keeps repeated moves over the same
            // button from restarting the haptic tap and the marquee timers.
            if (!rightBarExpanded.setCarrotOffset(carrotX) && previousX == rightBarExpanded.getX() && previousY == rightBarExpanded.getY() && !hasMovedButDidHaveHeightBeforeMove)
                return;

            isoGridViewContainer.setVisibility(View.GONE);
            shutterGridViewContainer.setVisibility(View.GONE);

            if (rightBarButttonIndex != 0)
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);

            if (rightBarButttonIndex == 2) {
                rightBarExpandedTitle.setText(getString(R.string.iso));
                rightBarExpandedDescription.setText(getString(R.string.iso_desc));

                isoGridViewContainer.setVisibility(View.VISIBLE);
                // Grid positions are one less than the stored isoIndex and shutterIndex, so an
                // index of 1 selects position 0.
                isoGridView.setSelection(Utils.getCurrentCameraModeSettings().isoIndex - 1);
            } else if (rightBarButttonIndex == 3) {
                rightBarExpandedTitle.setText(getString(R.string.shutter_abbrev));
                rightBarExpandedDescription.setText(getString(R.string.shutter_desc));

                shutterGridViewContainer.setVisibility(View.VISIBLE);
                shutterGridView.setSelection(Utils.getCurrentCameraModeSettings().shutterIndex - 1);
            }

            // A cancelled java.util.Timer cannot be scheduled again, so both timers are cancelled
            // here and replaced by new ones.
            try {
                rightBarExpandedDescriptonMarqueeStartTimer.cancel();
            } catch (Exception ex) {

            }
            try {
                rightBarExpandedDescriptonMarqueeEndTimer.cancel();
            } catch (Exception ex) {

            }
            rightBarExpandedDescription.setSelected(false);
            rightBarExpandedDescriptonMarqueeStartTimer = new Timer();
            rightBarExpandedDescriptonMarqueeEndTimer = new Timer();
            // The description marquee starts 2.5 s after the popup is shown and stops 12 s after
            // that. The timer threads are not the UI thread, so every view change goes through
            // runOnUiThread, and it is skipped once the fragment has no activity.
            rightBarExpandedDescriptonMarqueeStartTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(() -> {
                        rightBarExpandedDescription.setSelected(true);
                    });
                    rightBarExpandedDescriptonMarqueeEndTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Activity endActivity = getActivity();
                            if (endActivity == null) {
                                return;
                            }
                            endActivity.runOnUiThread(() -> {
                                rightBarExpandedDescription.setSelected(false);
                            });
                        }
                    }, 12000);
                }
            }, 2500);
        }
    }

    public void setECPercent(float percentApplyImmediately) {
        float percent;

        if (Utils.cameraProperties.exposureCompensationSupported) {
            Rational ecStep = Utils.cameraProperties.ecStep;
            if (ecStep == null || ecStep.isZero() || ecStep.isNaN())//treat a missing or invalid step as zero
                ecStep = Rational.ZERO;

            percent = percentApplyImmediately;
            if (ecStep.isZero())//if ecStep is zero, only setting can be zero exposure compensation
                percent = 0;

            //quantize to exposure compensation index (int value)
            int ecMax = Utils.cameraProperties.ecMax;
            int ecMin = Utils.cameraProperties.ecMin;
            int ecRange = Math.abs(ecMax - ecMin);
            // Quantizes the dial position to a whole exposure compensation index. With ecMin -6
            // and ecMax 6 the range is 12, so 0.52 becomes round(6.24) = 6 and then 6 / 12 = 0.5.
            int roundedPercentEcIndex = Math.round(percent * ecRange);
            percent = roundedPercentEcIndex / (float) ecRange;

            float previousECPercent = Globals.userPrefs.getUserPrefsFloat("EC_PERCENT_FLOAT_VALUE");
            // Modes 3 and 4 keep their own ecPercent in their camera mode settings instead of the
            // shared EC_PERCENT_FLOAT_VALUE preference.
            if (Globals.currentCameraMode == 3 || Globals.currentCameraMode == 4) {
                previousECPercent = Utils.getCurrentCameraModeSettings().ecPercent;
            }

            // During initial setup the dial and text are always refreshed, but nothing is saved
            // and settingChanged is not called.
            if (settingUpUI) {
                ecDial.setPercent(percent);
                updateECText(getECPercentAsString(percent));
            } else if (percent != previousECPercent) {
                updateECText(getECPercentAsString(percent));
                ecDial.setPercent(percent);

                if (Globals.currentCameraMode != 3 && Globals.currentCameraMode != 4)
                    Globals.userPrefs.setUserPrefsFloat("EC_PERCENT_FLOAT_VALUE", percent);

                if (isCameraHardwareReady && mUIMainActivityInterface != null)
                    mUIMainActivityInterface.settingChanged();
            }

        } else {
            // Without exposure compensation support the dial rests at its midpoint and the EC text
            // is left as it was.
            percent = 0.5f;
            ecDial.setPercent(percent);
        }

        // For modes 3 and 4 this write happens on every call, even when the value did not change
        // or compensation is unsupported.
        if (Globals.currentCameraMode == 3 || Globals.currentCameraMode == 4) {
            CameraModeSettings cameraModeSettings = Utils.getCurrentCameraModeSettings();
            cameraModeSettings.ecPercent = percent;
            Utils.setCameraModeSettings(Globals.currentCameraMode, cameraModeSettings);
        }
    }

    private String getECPercentAsString(float percent) {
        Rational ecStep = Utils.cameraProperties.ecStep;
        if (ecStep == null || ecStep.isZero() || ecStep.isNaN())//treat a missing or invalid step as zero
            ecStep = Rational.ZERO;

        float ecPercentValue = percent;
        // With a zero step every position prints as 0.0.
        if (ecStep.isZero())//if ecStep is zero, only setting can be zero exposure compensation
            ecPercentValue = 0;

        int ecMax = Utils.cameraProperties.ecMax;
        int ecMin = Utils.cameraProperties.ecMin;
        int ecRange = Math.abs(ecMax - ecMin);
        int roundedPercentEcIndex = Math.round(ecPercentValue * ecRange);
        percent = roundedPercentEcIndex / (float) ecRange;

        String plusText = "";
        // The plus sign depends on the position being past the dial midpoint, not on the formatted
        // value.
        if (percent > 0.5f)
            plusText = "+";
        // Converts the quantized position back to an index and scales it by the step. With ecMin
        // -6, range 12, step 1/3 and percent 0.75 this gives (-6 + 9) * 0.333, printed as "+1.0".
        // Negative values get their minus sign from the format itself.
        return plusText + String.format("%.1f", (float) (ecMin + (percent * ecRange)) * ecStep.floatValue());
    }
}
