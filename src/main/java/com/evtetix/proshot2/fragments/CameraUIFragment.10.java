package com.evtetix.proshot2.fragments;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetix.proshot2.CameraModeSettings;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.ModeDialTicks;
import com.evtetix.proshot2.views.ProShotSlider;

/**
 * Fragment holding the camera screen's mode dials, option bars and navigation bar padding.
 * Orientation checks use the values 0, 1 and 8; any other value falls into each method's default
 * branch.
 */
public class CameraUIFragment extends ProShotViewPagerFragment {

    // Global vars
    private Context mContext;

    // UI elements
    FrameLayout mainContainer;
    FrameLayout cameraButtonsContainer;

    FrameLayout cameraModeDialContainer;

    FrameLayout    cameraModeDialLabels;
    ModeDialTicks  cameraModeDialTicks;
    View           cameraModeDialBG;
    TextView       cameraModeButtonTextCopy;

    FrameLayout    driveModeDialContainer;
    FrameLayout    driveModeDialLabels;
    ModeDialTicks  driveModeDialTicks;
    View           driveModeDialBG;
    TextView       driveModeButtonTextCopy;
    ImageView      driveModeButtonIconCopy;
    ProShotSlider  ecDial;
    FrameLayout    focusOptionsContainer;
    FrameLayout    modeUISettingsContainer;
    FrameLayout    flashButtonsContainer;
    FrameLayout    wbButtonsContainer;
    FrameLayout    vxButtonsContainer;

    View    navigationBarPaddingLandscape;
    View    navigationBarPaddingPortrait;

    // Additional modes UI
    TextView  modeDialLabelC2;
    TextView  modeDialLabelC1;
    FrameLayout modeDialLabelAuto;
    TextView  modeDialLabelP;
    TextView  modeDialLabelM;

    ImageView photoModeIcon;
    ImageView videoModeIcon;
    ImageView slomoModeIcon;
    ImageView lightPaintingModeIcon;
    ImageView timelapseModeIcon;
    // ===== /Additional modes UI =====

    Handler mHandler;
    boolean cameraModeDialIsOpen = false;
    boolean driveModeDialIsOpen = false;
    boolean rightBarIsOpen = false;
    /**
     * Kept equal to the 3 dp subtracted in setNavigationBarBackground; changing it shifts the
     * padding by the difference.
     */
    static int cameraButtonsContainerBottomPadding = 3; //In DP
    int currentOrientation = 1;
    private boolean isDraggingFocusPoint = false;
    boolean isDraggingAEPoint = false;

    boolean isMFBarShowing = false;
    boolean isFlashBarShowing = false;
    boolean isWBBarShowing = false;
    boolean isVXBarShowing = false;

    /**
     * True only while setCameraMode runs inside openCloseCameraModeDial as the camera mode dial
     * opens; it is reset right after that call returns.
     */
    private boolean hackIsCameraModeDialAboutToOpen = false;

    /**
     * Moves the four option bar containers next to the camera buttons. Orientation 0 offsets along
     * X, orientation 8 uses the bottom bar height, and every other orientation offsets along Y.
     */
    private void updateLensAndFocusBarPositions() {
        final int cameraButtonsContainerLoc[] = new int[2];
        final int mainContainerLoc[] = new int[2];
        final int[] resultingLoc = new int[2];
        cameraButtonsContainer.getLocationInWindow(cameraButtonsContainerLoc);
        mainContainer.getLocationInWindow(mainContainerLoc);
        // Both locations are window coordinates, so their difference is the buttons container's
        // offset inside mainContainer. For example, 1000 - 40 = 960 px; if 60 dp converts to 120
        // px, the bars sit at 840 px.
        resultingLoc[0] = cameraButtonsContainerLoc[0] - mainContainerLoc[0];
        resultingLoc[1] = cameraButtonsContainerLoc[1] - mainContainerLoc[1];
        if (currentOrientation == 0) {
            focusOptionsContainer.setTranslationX(resultingLoc[0] - Utils.convertDpToPixel(60f));
            focusOptionsContainer.setTranslationY(0f);

            flashButtonsContainer.setTranslationX(resultingLoc[0] - Utils.convertDpToPixel(60f));
            flashButtonsContainer.setTranslationY(0f);

            wbButtonsContainer.setTranslationX(resultingLoc[0] - Utils.convertDpToPixel(60f));
            wbButtonsContainer.setTranslationY(0f);

            vxButtonsContainer.setTranslationX(resultingLoc[0] - Utils.convertDpToPixel(60f));
            vxButtonsContainer.setTranslationY(0f);
        } else if (currentOrientation == 8) {
            // Only the bar height goes through convertDpToPixel; totalFixedBottomPaddingSize is
            // added as it is.
            focusOptionsContainer.setTranslationX(Utils.convertDpToPixel(getBottomBarHeight()) + Globals.totalFixedBottomPaddingSize);
            focusOptionsContainer.setTranslationY(0f);

            flashButtonsContainer.setTranslationX(Utils.convertDpToPixel(getBottomBarHeight()) + Globals.totalFixedBottomPaddingSize);
            flashButtonsContainer.setTranslationY(0f);

            wbButtonsContainer.setTranslationX(Utils.convertDpToPixel(getBottomBarHeight()) + Globals.totalFixedBottomPaddingSize);
            wbButtonsContainer.setTranslationY(0f);

            vxButtonsContainer.setTranslationX(Utils.convertDpToPixel(getBottomBarHeight()) + Globals.totalFixedBottomPaddingSize);
            vxButtonsContainer.setTranslationY(0f);
        } else {
            focusOptionsContainer.setTranslationX(0f);
            focusOptionsContainer.setTranslationY(resultingLoc[1] - Utils.convertDpToPixel(60f));

            flashButtonsContainer.setTranslationX(0f);
            flashButtonsContainer.setTranslationY(resultingLoc[1] - Utils.convertDpToPixel(60f));

            wbButtonsContainer.setTranslationX(0f);
            wbButtonsContainer.setTranslationY(resultingLoc[1] - Utils.convertDpToPixel(60f));

            vxButtonsContainer.setTranslationX(0f);
            vxButtonsContainer.setTranslationY(resultingLoc[1] - Utils.convertDpToPixel(60f));
        }
    }

    /**
     * Shows exactly one of the two padding views and sizes it to the navigation bar, never smaller
     * than totalFixedBottomPaddingSize.
     */
    public void setNavigationBarBackground() {
        //ProShot nav bar background
        if (Utils.isLandscape(currentOrientation)) {
            FrameLayout.LayoutParams navigationBarParams = (FrameLayout.LayoutParams) navigationBarPaddingLandscape.getLayoutParams();
            Point navBarSize = getNavBarSizeForCurrentOrientation();
            int dim = Math.max(navBarSize.x, navBarSize.y);
            // With cameraButtonsContainerBottomPadding at 3, the two dp terms cancel exactly (both
            // are truncated to int before subtracting), so the width is max(dim,
            // totalFixedBottomPaddingSize). A 0 px bar gives the fixed padding.
            navigationBarParams.width = (int)Math.max(dim + (int) Utils.convertDpToPixel(cameraButtonsContainerBottomPadding) - (int) Utils.convertDpToPixel(3), Globals.totalFixedBottomPaddingSize);
            navigationBarParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            navigationBarParams.gravity = Gravity.RIGHT;
            // In orientation 8 the padding moves to the left edge when the navigation bar can
            // appear there.
            if (currentOrientation == 8 && Utils.canNavBarAppearOnTheLeft()) {
                navigationBarParams.gravity = Gravity.LEFT;
            }

            navigationBarPaddingLandscape.setLayoutParams(navigationBarParams);

            //Make sure we're visible
            navigationBarPaddingPortrait.setVisibility(View.GONE);
            navigationBarPaddingLandscape.setVisibility(View.VISIBLE);
        } else {
            Point navBarSize = getNavBarSizeForCurrentOrientation();
            ViewGroup.LayoutParams layoutParams = navigationBarPaddingPortrait.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            // Portrait uses only the bar's y size, with the same cancelling 3 dp terms and the
            // same minimum.
            layoutParams.height = (int)Math.max(navBarSize.y + (int) Utils.convertDpToPixel(cameraButtonsContainerBottomPadding) - (int) Utils.convertDpToPixel(3), Globals.totalFixedBottomPaddingSize);
            navigationBarPaddingPortrait.setLayoutParams(layoutParams);

            //Make sure we're visible
            navigationBarPaddingPortrait.setVisibility(View.VISIBLE);
            navigationBarPaddingLandscape.setVisibility(View.GONE);
        }
    }

    /**
     * Rotates and places the dial labels and mode icons. Orientation 0 angles are the 1/8 angles
     * plus 180: -28.5 + 180 = 151.5, and for icons in orientation 8, -95 + 180 = 85.
     */
    private void setupModeTicks(int orientation) {
        // Only P, C1 and C2 are made visible here; the visibility of Auto and M is left unchanged.
        modeDialLabelP.setVisibility(View.VISIBLE);
        modeDialLabelC1.setVisibility(View.VISIBLE);
        modeDialLabelC2.setVisibility(View.VISIBLE);

        // Orientation 0 sets rotations only, so label translations keep their previous values.
        // Orientations other than 0, 1 and 8 leave the labels untouched.
        if (orientation == 0) {

            modeDialLabelAuto.setRotation(187);
            modeDialLabelP.setRotation(151.5f);
            modeDialLabelM.setRotation(124f);
            modeDialLabelC1.setRotation(90);
            modeDialLabelC2.setRotation(56);

        } else if (orientation == 1 || orientation == 8) {

            modeDialLabelAuto.setRotation(7);
            modeDialLabelP.setRotation(-28.5f);
            modeDialLabelM.setRotation(-56f);
            modeDialLabelC1.setRotation(-90);
            modeDialLabelC2.setRotation(-124);

            modeDialLabelAuto.setTranslationX(Utils.convertDpToPixel(118f));
            modeDialLabelAuto.setTranslationY(Utils.convertDpToPixel(9));

            modeDialLabelP.setTranslationX(Utils.convertDpToPixel(76f));
            modeDialLabelP.setTranslationY(Utils.convertDpToPixel(17.5f));

            modeDialLabelM.setTranslationX(Utils.convertDpToPixel(28f));
            modeDialLabelM.setTranslationY(Utils.convertDpToPixel(57f));

            modeDialLabelC1.setTranslationX(Utils.convertDpToPixel(8f));
            modeDialLabelC1.setTranslationY(Utils.convertDpToPixel(117.5f));

            modeDialLabelC2.setTranslationX(Utils.convertDpToPixel(22.5f));
            modeDialLabelC2.setTranslationY(Utils.convertDpToPixel(173));
        }

        if (orientation == 8) {
            // Orientation 8 rotates four icons only; the light painting icon's rotation and all
            // icon translations keep their previous values.
            photoModeIcon.setRotation(85);
            videoModeIcon.setRotation(114);
            slomoModeIcon.setRotation(147);
            timelapseModeIcon.setRotation(209);
        } else {
            photoModeIcon.setRotation(-95);
            videoModeIcon.setRotation(-66);
            slomoModeIcon.setRotation(-33);
            lightPaintingModeIcon.setRotation(-12);
            timelapseModeIcon.setRotation(29);

            photoModeIcon.setTranslationX(Utils.convertDpToPixel(0));
            photoModeIcon.setTranslationY(Utils.convertDpToPixel(122f));

            videoModeIcon.setTranslationX(Utils.convertDpToPixel(10));
            videoModeIcon.setTranslationY(Utils.convertDpToPixel(61));

            slomoModeIcon.setTranslationX(Utils.convertDpToPixel(47));
            slomoModeIcon.setTranslationY(Utils.convertDpToPixel(14));

            lightPaintingModeIcon.setTranslationX(Utils.convertDpToPixel(108));
            lightPaintingModeIcon.setTranslationY(Utils.convertDpToPixel(-2.5f));

            timelapseModeIcon.setTranslationX(Utils.convertDpToPixel(162));
            timelapseModeIcon.setTranslationY(Utils.convertDpToPixel(11.5f));
        }
    }

    /**
     * Toggles the camera mode dial. Each guard below returns early, so while a bar is open a tap
     * only closes that bar (right bar first, then MF, flash, WB, VX) and a second tap is needed to
     * reach the dial.
     */
    private void openCloseCameraModeDial(boolean ignoreOpenDriveModeDial) {
        if (isDraggingAEPoint || isDraggingFocusPoint) {
            return;
        }

        if (rightBarIsOpen) {
            openCloseRightBar(false);
            return;
        }
        if (isMFBarShowing) {
            closeFocusBar(true, false);
            return;
        }
        if (isFlashBarShowing) {
            closeFlashBar(true, false);
            return;
        }
        if (isWBBarShowing) {
            closeWBBar(true, false);
            return;
        }
        if (isVXBarShowing) {
            closeVXBar(true, false);
            return;
        }

        //Animation has ended?
        if ((cameraModeDialTicks.getAnimation() != null && !cameraModeDialTicks.getAnimation().hasEnded())
        ||(driveModeDialTicks.getAnimation() != null && !driveModeDialTicks.getAnimation().hasEnded())) {
            //Not ended, try again shortly
            mHandler.postDelayed(() -> {
                // Retries with the same argument every 50 ms while either ticks view still reports
                // an unfinished Animation. The drag and bar guards are checked again on each
                // retry.
                openCloseCameraModeDial(ignoreOpenDriveModeDial);
            }, 50);
            return;
        }

        // Closes the drive dial first, passing true so the nested call skips its vibration and
        // showHideModeUI and does not try to close this dial in turn.
        if (driveModeDialIsOpen && !ignoreOpenDriveModeDial) {
            openCloseDriveModeDial(true);
        }

        // The flag also stops the tap vibration, so closing one dial from the other vibrates once,
        // not twice.
        if (!ignoreOpenDriveModeDial) {
            Utils.vibrateTap(cameraModeDialContainer, mContext, isRecordingVideo(), false);
        }

        if (cameraModeDialIsOpen) {
            cameraModeDialBG.animate()
                .scaleX(0).scaleY(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer()
                .withEndAction(() -> {
                    // The container is hidden only once the shrink animation finishes, so the fade
                    // and rotation stay visible while they run.
                    cameraModeDialContainer.setVisibility(View.GONE);
                });
            cameraModeDialTicks.setRotation(0);
            // Closing turns the ticks from 0 to -170 and the labels from 0 to +170, the reverse of
            // opening, where they run from 170 and -170 back to 0.
            cameraModeDialTicks.animate().rotationBy(-170)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();
            cameraModeDialLabels.setRotation(0);
            cameraModeDialLabels.animate().rotationBy(170)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            //Fade out as well
            cameraModeDialTicks.setAlpha(1);
            cameraModeDialLabels.setAlpha(1);
            cameraModeDialBG.setAlpha(1);
            cameraModeButtonTextCopy.setAlpha(1);

            cameraModeDialTicks.animate()
                .alpha(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            cameraModeDialLabels.animate()
                .alpha(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            cameraModeDialBG.animate()
                .alpha(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            cameraModeButtonTextCopy.animate()
                .alpha(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            //Set up P or M mode depending on the selected camera and drive modes
            if (Globals.currentCameraMode == 1) {
                // For camera mode 1, drive modes 1, 2 and 3 use M mode, and so does drive mode 4
                // when the timelapse preference is 1. Every other drive mode uses P mode. Camera
                // modes other than 1 and 2 set up neither.
                if (Globals.currentDriveMode == 1
                || Globals.currentDriveMode == 2
                || Globals.currentDriveMode == 3
                || (Globals.currentDriveMode == 4 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1)) {
                    setupMMode();
                } else {
                    setupPMode();
                }
            } else if (Globals.currentCameraMode == 2) {
                setupMMode();
            }

            //Update parameters/Update EC dial position
            CameraModeSettings settings = Utils.getCurrentCameraModeSettings();
            // Camera modes 3 and 4 restore their own stored focus and EC values. A focusValue
            // below 0 means no stored manual focus.
            if (Globals.currentCameraMode == 3
                    || Globals.currentCameraMode == 4) {
                //Use manual focus value as well
                if (settings.focusValue >= 0) {
                    if (Utils.cameraProperties.manualFocusSupported) {
                        Globals.mfPercent = settings.focusValue;
                        enableManualFocus();
                    } else {
                        // Without manual focus support, the stored value is cleared to -1 and
                        // saved, so later openings take the reset branch instead.
                        settings.focusValue = -1f;
                        Utils.setCameraModeSettings(Globals.currentCameraMode, settings);
                    }
                } else {
                    if (Globals.isManualFocusEnabled) {
                        resetFocus();
                    }
                }

                //Use stored exposure value
                setECPercent(settings.ecPercent);
                ecDial.setPercent(settings.ecPercent);
                // Posted through a Handler on the calling thread's looper, so the text update runs
                // after this method returns.
                new Handler().post(() -> {
                    updateECText(getECPercentAsString(settings.ecPercent));
                });

                //Set EC preference to center
                Globals.userPrefs.setUserPrefsFloat("EC_PERCENT_FLOAT_VALUE", 0.5f);
            } else {
                ecDial.setPercent(Globals.userPrefs.getUserPrefsFloat("EC_PERCENT_FLOAT_VALUE"));
            }
        } else {

            hackIsCameraModeDialAboutToOpen = true;
            setCameraMode(Globals.currentCameraMode);
            hackIsCameraModeDialAboutToOpen = false;

            cameraModeDialContainer.setVisibility(View.VISIBLE);

            updateModeUITitleText(true);

            cameraModeDialBG.setScaleX(0);
            cameraModeDialBG.setScaleY(0);
            cameraModeDialBG.animate()
                .scaleX(1).scaleY(1)
                .setDuration((int)(Globals.normalAnimationSpeed * 0.8f))
                .setInterpolator(new DecelerateInterpolator(2.0f))
                .withLayer();
            cameraModeDialTicks.setRotation(170f);
            cameraModeDialTicks.animate().rotationBy(-170)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();
            cameraModeDialLabels.setRotation(-170f);
            cameraModeDialLabels.animate().rotationBy(170)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            //Fade in as well
            cameraModeDialTicks.setAlpha(0);
            cameraModeDialLabels.setAlpha(0);
            cameraModeDialBG.setAlpha(0);
            cameraModeButtonTextCopy.setAlpha(0);

            cameraModeDialTicks.animate()
                .alpha(1)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            cameraModeDialLabels.animate()
                .alpha(1)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            cameraModeDialBG.animate()
                .alpha(1)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            cameraModeButtonTextCopy.animate()
                .alpha(1)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();
        }
        // The flag flips only after the early returns above, so a call that only closed a bar or
        // was deferred leaves the dial state unchanged.
        cameraModeDialIsOpen = !cameraModeDialIsOpen;
        if (!ignoreOpenDriveModeDial) {
            showHideModeUI(cameraModeDialIsOpen);
        }
    }

    /**
     * Mirror of openCloseCameraModeDial for the drive mode dial, with the same guard order, retry
     * and ignore flag.
     */
    private void openCloseDriveModeDial(boolean ignoreOpenCameraModeDial) {
        if (isDraggingAEPoint || isDraggingFocusPoint) {
            return;
        }

        if (rightBarIsOpen) {
            openCloseRightBar(false);
            return;
        }
        if (isMFBarShowing) {
            closeFocusBar(true, false);
            return;
        }
        if (isFlashBarShowing) {
            closeFlashBar(true, false);
            return;
        }
        if (isWBBarShowing) {
            closeWBBar(true, false);
            return;
        }
        if (isVXBarShowing) {
            closeVXBar(true, false);
            return;
        }

        //Animation has ended?
        if ((cameraModeDialTicks.getAnimation() != null && !cameraModeDialTicks.getAnimation().hasEnded())
                ||(driveModeDialTicks.getAnimation() != null && !driveModeDialTicks.getAnimation().hasEnded())) {
            //Not ended, try again shortly
            mHandler.postDelayed(() -> {
                openCloseDriveModeDial(ignoreOpenCameraModeDial);
            }, 50);
            return;
        }

        if (cameraModeDialIsOpen && !ignoreOpenCameraModeDial) {
            openCloseCameraModeDial(true);
        }

        if (!ignoreOpenCameraModeDial) {
            Utils.vibrateTap(driveModeDialContainer, mContext, isRecordingVideo(), false);
        }

        if (driveModeDialIsOpen) {
            // On closing, drive mode 2 falls back to 1 on devices without slow motion support.
            if (Globals.currentDriveMode == 2 && !Utils.cameraProperties.supportsSlomo()) {
                setDriveMode(1);
            }

            driveModeDialBG.animate()
                .scaleX(0).scaleY(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer()
                .withEndAction(() -> {
                    driveModeDialContainer.setVisibility(View.GONE);
                });
            driveModeDialTicks.setRotation(0);
            driveModeDialTicks.animate().rotationBy(-170)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();
            driveModeDialLabels.setRotation(0);
            driveModeDialLabels.animate().rotationBy(170)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            //Fade out as well
            driveModeDialTicks.setAlpha(1);
            driveModeDialLabels.setAlpha(1);
            driveModeDialBG.setAlpha(1);

            driveModeDialTicks.animate()
                .alpha(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            driveModeDialLabels.animate()
                .alpha(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            driveModeDialBG.animate()
                .alpha(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            driveModeButtonIconCopy.animate()
                .alpha(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();

            driveModeButtonTextCopy.animate()
                .alpha(0)
                .setDuration(Globals.normalAnimationSpeed)
                .setInterpolator(new DecelerateInterpolator(2f))
                .withLayer();
        } else {
            driveModeDialContainer.setVisibility(View.VISIBLE);

            updateModeUITitleText(false);

            driveModeDialBG.setScaleX(0);
            driveModeDialBG.setScaleY(0);
            driveModeDialBG.animate()
                    .scaleX(1).scaleY(1)
                    .setDuration((int)(Globals.normalAnimationSpeed * 0.8f))
                    .setInterpolator(new DecelerateInterpolator(2.0f))
                    .withLayer();
            driveModeDialTicks.setRotation(170f);
            driveModeDialTicks.animate().rotationBy(-170)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .withLayer();
            driveModeDialLabels.setRotation(-170f);
            driveModeDialLabels.animate().rotationBy(170)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .withLayer();

            //Fade in as well
            driveModeDialTicks.setAlpha(0);
            driveModeDialLabels.setAlpha(0);
            driveModeDialBG.setAlpha(0);

            driveModeDialTicks.animate()
                    .alpha(1)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .withLayer();

            driveModeDialLabels.animate()
                    .alpha(1)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .withLayer();

            driveModeDialBG.animate()
                    .alpha(1)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .withLayer();

            driveModeButtonIconCopy.animate()
                    .alpha(1)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .withLayer();

            driveModeButtonTextCopy.animate()
                    .alpha(1)
                    .setDuration(Globals.normalAnimationSpeed)
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .withLayer();
        }
        driveModeDialIsOpen = !driveModeDialIsOpen;
        if (!ignoreOpenCameraModeDial) {
            showHideModeUI(driveModeDialIsOpen);
        }
    }

    private int GetModeUISettingsContainerYOffset()
    {
        Point navBarSize = getNavBarSizeForCurrentOrientation();
        // Point fields are ints, so the halving truncates (97 px gives 48). 48 px at a density of
        // 2 gives 24 dp, negated to -24.
        int offsetInDp = -(int) Utils.convertPixelsToDp( navBarSize.y / 2, mContext);
        if (currentOrientation != 1)  //offset only applies in orientation 1
            offsetInDp = 0;

        return offsetInDp;
    }

    private void SetModeUISettingsContainerOffset(){
        // The offset from GetModeUISettingsContainerYOffset plus 15 dp in pixels. Outside
        // orientation 1 this is the 15 dp alone.
        int yOffset = GetModeUISettingsContainerYOffset() + (int) Utils.convertDpToPixel(15);
        modeUISettingsContainer.setTranslationY( yOffset );
    }

}
