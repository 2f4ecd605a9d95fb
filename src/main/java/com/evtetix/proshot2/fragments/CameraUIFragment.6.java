package com.evtetix.proshot2.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.camera2.CameraMetadata;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetix.proshot2.CameraModeSettings;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.ViewCameraButton;
import com.evtetix.proshot2.ViewHistogram;
import com.evtetix.proshot2.ViewRoundedRect;
import com.evtetix.proshot2.activities.AboutPageActivity;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.PopupBackground;
import com.evtetix.proshot2.views.ProShotSlider;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that owns the camera screen's controls. The method below wires every touch and click on
 * it, and the touch listeners share several flags and stored points across gestures.
 */
public class CameraUIFragment extends ProShotViewPagerFragment {
    /**
     * Added directly to pixel coordinates in the dial hit tests, with no dp conversion.
     */
    static int cameraButtonsContainerBottomPadding = 3;
    FrameLayout aeBrackets;
    FrameLayout aeButtonContainer;
    FrameLayout aspectRatio11Button;
    FrameLayout aspectRatio169Button;
    FrameLayout aspectRatio43Button;
    FrameLayout aspectRatioCustomButton;
    Button autoFocusButton;
    LinearLayout bottomBarTopAreaContainer;
    LinearLayout bottomBarTopAreaHighlightContainer;
    Button bracket2FramesButton;
    Button bracket3FramesButton;
    Button bracket5FramesButton;
    Button bracket7FramesButton;
    ImageView bracketShootingButton;
    TextView bracketText;
    SeekBar bracketingSeekBar;
    ViewCameraButton cameraButton;
    FrameLayout cameraButtonsContainer;
    LinearLayout cameraButtonsContainerLinearLayout;
    FrameLayout cameraModeButtonHitRect;
    FrameLayout cameraModeButtonView;
    FrameLayout cameraModeDialContainer;
    FrameLayout cameraModeSettingsContainer;
    FrameLayout cameraShutterSoundButton;
    EditText customAspectRatioHeightEditText;
    EditText customAspectRatioWidthEditText;
    LinearLayout customSaveLocationButton;
    TextView debugText;
    FrameLayout driveModeButtonHitRect;
    TextView driveModeButtonText;
    TextView driveModeButtonTextCopy;
    FrameLayout driveModeButtonView;
    FrameLayout driveModeDialContainer;
    FrameLayout driveModeSettingsContainer;
    View ecTouchArea;
    TextView exitDemoButton;
    FrameLayout flashAutoButton;
    FrameLayout flashButtonsContainer;
    FrameLayout flashOffButton;
    FrameLayout flashOnButton;
    FrameLayout flashTorchButton;
    FrameLayout focusOptionsContainer;
    FrameLayout focusPeakingButtonParent;
    FrameLayout focusPeakingColorButtonParent;
    ProShotSlider focusSlider;
    FrameLayout focusTargetContainer;
    FrameLayout gridButton;
    TextView h264FormatButton;
    TextView h265FormatButton;
    ImageView hdrShootingButton;
    TextView heicButton;
    TextView heicRAWButton;
    FrameLayout histogramButton;
    ViewHistogram histogramView;
    LinearLayout imageFormatZoomAndECLabels;
    LinearLayout imageFormatZoomAndECLabelsContainer;
    LinearLayout imagePlusButton;
    ImageView infoButton;
    Button isoAutoButton;
    GridView isoGridView;
    Button isoShrHackButton;
    TextView jpegButton;
    Button jpegQualityButton;
    TextView jpegRAWButton;
    View justForClicks;
    Button[] lensButtons;
    FrameLayout lensButtonsContainer;
    Button levelButton;
    LinearLayout lightPaintingBulbModeButton;
    Button lightPaintingHighResButton;
    SeekBar lightPaintingLengthSeekBar;
    LinearLayout lightPaintingLightModeButton;
    Button lightPaintingLowResButton;
    Button lightPaintingMaxResButton;
    LinearLayout lightPaintingStarsModeButton;
    LinearLayout lightPaintingWaterModeButton;
    FrameLayout locationButton;
    private Context mContext;
    Handler mHandler;
    private UIMainActivityInterface mUIMainActivityInterface;
    FrameLayout mViewfinder;
    FrameLayout mainContainer;
    Button manualFocusButton;
    Button manualFocusHackButton;
    ImageView mfAssistArrow;
    FrameLayout mfAssistArrowContainer;
    FrameLayout mirrorSelfieButton;
    TextView modeUITitleText;
    View modeUIUnderline;
    Button mwbHackButton;
    ProShotSlider mwbSlider;
    LinearLayout mwbSliderContainerLinearLayout;
    View navigationBarPaddingLandscape;
    View navigationBarPaddingPortrait;
    FrameLayout noiseReductionButton;
    TextView onScreenECText;
    TextView onScreenZoomText;
    FrameLayout pauseButton;
    FrameLayout photosButton;
    TextView rawButton;
    Button rawHackButton;
    TextView resolutionHighButton;
    TextView resolutionLowButton;
    TextView resolutionMidButton;
    LinearLayout resumeSettingsButton;
    PopupBackground rightBarExpanded;
    FrameLayout rotationLockButton;
    FrameLayout screenBrightnessButton;
    FrameLayout settingsButton;
    FrameLayout settingsPanel;
    LinearLayout sharpnessButton;
    Button showHacksButton;
    Button shutterAutoButton;
    GridView shutterGridView;
    ImageView shutterPreviewButton;
    ImageView singleShootingButton;
    Button slomo1080pButton;
    Button slomo4KButton;
    Button slomo720pButton;
    TextView slomoExternalMicrophoneNameLabel;
    Button slomoFrameRate100;
    Button slomoFrameRate120;
    Button slomoFrameRate240;
    LinearLayout slomoMicBitrateButton;

    /**
     * Must run after all views are bound, since every field used here is dereferenced at once.
     */
    private void setupTouchEventListeners() {

        mViewfinder.setOnClickListener(v -> {
            if (!isCameraHardwareReady) {
                return;
            }
            // A cancelled tap consumes exactly one click and clears the stored point.
            if (cancelViewfinderTap) {
                cancelViewfinderTap = false;
                lastViewfinderTouchPoint = null;
                return;
            }
            // a tap that moved too far from where it started is not a tap
            double movedX = viewfinderMovedToTouchPoint.x;
            double movedY = viewfinderMovedToTouchPoint.y;
            // Rejects the click when the finger ended more than 10 dp from where it went down.
            // Drags that happen to end with a click do nothing.
            if (Math.hypot(viewfinderStartingTouchPoint.x - movedX, viewfinderStartingTouchPoint.y - movedY)
                    > Utils.convertDpToPixel(10.0f)) {
                return;
            }
            // Each tap closes only the topmost open element, in this order: dials, right bar,
            // focus, flash, WB and VX bars, aspect ratio list, image format menu. Only when none
            // is open and the settings panel is closed does a tap reach focus.
            if (!uiIsAnimating) {
                if (cameraModeDialIsOpen) {
                    if (lastViewfinderTouchPoint != null) {
                        // A tap inside the dial plus 20 dp is passed to the dial; any tap outside
                        // closes it.
                        if (Utils.isPointWithinCircularView(cameraModeDialContainer, mainContainer,
                                new Point(lastViewfinderTouchPoint.x, lastViewfinderTouchPoint.y),
                                (int) Utils.convertDpToPixel(20.0f))) {
                            cameraModeDialContainer.performClick();
                        } else {
                            openCloseCameraModeDial(false);
                        }
                    }
                } else if (driveModeDialIsOpen) {
                    if (lastViewfinderTouchPoint != null) {
                        if (Utils.isPointWithinCircularView(driveModeDialContainer, mainContainer,
                                new Point(lastViewfinderTouchPoint.x, lastViewfinderTouchPoint.y),
                                (int) Utils.convertDpToPixel(20.0f))) {
                            driveModeDialContainer.performClick();
                        } else {
                            openCloseDriveModeDial(false);
                        }
                    }
                } else if (rightBarIsOpen) {
                    openCloseRightBar(false);
                } else if (isMFBarShowing) {
                    closeFocusBar(true, false);
                } else if (isFlashBarShowing) {
                    closeFlashBar(true, false);
                } else if (isWBBarShowing) {
                    closeWBBar(true, false);
                } else if (isVXBarShowing) {
                    closeVXBar(true, false);
                } else if (areAllAspectRatioButtonsShowing) {
                    hideAspectRatioButtonsExceptCurrent();
                } else if (isImageFormatMenuOpen) {
                    setJpegRAW(true);
                } else if (!settingsPanelIsOpen) {
                    if (Globals.isManualFocusEnabled) {
                        // flash the manual focus item to show that tap-to-focus is off
                        View vw = currentOrientation == 0 ? bottomBarTopAreaHighlightContainer.getChildAt(0)
                                : bottomBarTopAreaHighlightContainer.getChildAt(4);
                        int accentColor = Globals.accentColor;
                        // Fades from the accent colour to fully transparent, leaving the item with
                        // a clear background when the animation ends.
                        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), accentColor, 0x00000000);
                        colorAnimation.setDuration(Globals.fastAnimationSpeed);
                        View finalVw = vw;
                        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                finalVw.setBackgroundColor((int) animator.getAnimatedValue());
                            }

                        });
                        colorAnimation.start();
                    } else if (lastViewfinderTouchPoint != null && !Globals.useExtensionSession) {
                        setFocusPoint(clampUIElementOriginPointToScreenBoundry(lastViewfinderTouchPoint.x,
                                lastViewfinderTouchPoint.y, focusTargetContainer));
                    }
                }
            }
            // The point is cleared after every click, so each point is used by one tap at most.
            lastViewfinderTouchPoint = null;
        });

        mViewfinder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates minus the cutout inset: x in orientation 0 and y in
                // orientation 1. In other orientations the raw values are used as they are.
                Point offsetPoint = new Point((int) event.getRawX(), (int) event.getRawY());
                if (currentOrientation == 0) {
                    offsetPoint.x -= cutoutWidth;
                } else if (currentOrientation == 1) {
                    offsetPoint.y -= cutoutHeight;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // DOWN stores the same Point object in all three fields. Later code only
                        // replaces these fields and never mutates the point.
                        lastViewfinderTouchPoint = offsetPoint;
                        viewfinderMovedToTouchPoint = offsetPoint;
                        viewfinderStartingTouchPoint = offsetPoint;
                        timeAtLastViewfinderTouch = new Date();
                        break;
                    case MotionEvent.ACTION_UP:
                        isDraggingAEPoint = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (lastViewfinderTouchPoint != null) {
                            Point localPoint = new Point((int) event.getX(), (int) event.getY());
                            double dx = localPoint.x - lastViewfinderTouchPoint.x;
                            double dy = localPoint.y - lastViewfinderTouchPoint.y;
                            // Once the finger is 18 dp from the touch-down point, the stored tap
                            // point is dropped, so the click that follows neither sets focus nor
                            // acts on a dial.
                            if (Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2)) >= Utils.convertDpToPixel(18)) {
                                lastViewfinderTouchPoint = null;
                            }
                        }
                        viewfinderMovedToTouchPoint = offsetPoint;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        isDraggingFocusPoint = false;
                        isDraggingAEPoint = false;
                        lastViewfinderTouchPoint = null;
                        cancelViewfinderTap = false;
                        // CANCEL resets every drag flag and also clears cancelViewfinderTap, so
                        // the next gesture starts fresh.
                        return true;
                    case MotionEvent.ACTION_POINTER_UP:
                        isDraggingAEPoint = false;
                        break;
                }

                float distanceFromStart = 0;
                if (viewfinderStartingTouchPoint != null) {
                    Point endPoint = lastViewfinderTouchPoint;
                    if (endPoint == null) {
                        // With the tap point dropped, the current local position stands in for it
                        // when measuring travel from the start.
                        endPoint = new Point((int) event.getX(), (int) event.getY());
                    }
                    double dx = endPoint.x - (double) viewfinderStartingTouchPoint.x;
                    double dy = endPoint.y - (double) viewfinderStartingTouchPoint.y;
                    distanceFromStart = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                }

                if (cameraModeDialIsOpen) {
                    if (Utils.isPointWithinCircularView(cameraModeDialContainer, mainContainer, offsetPoint,
                            (int) Utils.convertDpToPixel(20.0f))) {
                        cameraModeDialContainer.dispatchTouchEvent(event);
                    } else if (event.getAction() != MotionEvent.ACTION_MOVE && distanceFromStart < 20.0f) {
                        openCloseCameraModeDial(false);
                    }
                } else if (driveModeDialIsOpen) {
                    if (Utils.isPointWithinCircularView(driveModeDialContainer, mainContainer, offsetPoint,
                            (int) Utils.convertDpToPixel(20.0f))) {
                        driveModeDialContainer.dispatchTouchEvent(event);
                    } else if (event.getAction() != MotionEvent.ACTION_MOVE && distanceFromStart < 20.0f) {
                        openCloseDriveModeDial(false);
                    }
                }
                // Returning false leaves the event unconsumed, so the view still produces the
                // click handled above.
                return false;
            }
        });

        cameraButtonsContainerLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the empty part of the button bar are replayed on the viewfinder, and
                // clicks call its performClick. The bar then behaves like the viewfinder for taps
                // and dial closing.
                mViewfinder.dispatchTouchEvent(event);
                return false;
            }
        });

        cameraButtonsContainerLinearLayout.setOnClickListener(v -> mViewfinder.performClick());

        cameraModeSettingsContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch so nothing under the mode settings panel receives it.
                return true;
            }
        });

        cameraButtonsContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch that reaches the camera buttons container itself.
                return true;
            }
        });

        // setup for the "drag the focus point" touch area
        focusTargetContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Point offsetPoint = new Point((int) event.getRawX(), (int) event.getRawY());
                if (currentOrientation == 0) {
                    offsetPoint.x -= cutoutWidth;
                } else if (currentOrientation == 1) {
                    offsetPoint.y -= cutoutHeight;
                }

                // Clamped so the focus target never leaves the screen. The same clamped point is
                // used for moving the view and for the focus request.
                Point clampedOffsetPoint = clampUIElementOriginPointToScreenBoundry(offsetPoint.x, offsetPoint.y, focusTargetContainer);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastFocusTargetTouchPoint = clampedOffsetPoint;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (lastFocusTargetTouchPoint != null) {
                            double dx = clampedOffsetPoint.x - lastFocusTargetTouchPoint.x;
                            double dy = clampedOffsetPoint.y - lastFocusTargetTouchPoint.y;
                            double distance = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                            // A touch becomes a drag only after moving 18 dp from touch-down. A
                            // shorter press stays a tap and reaches the click listener, which
                            // resets focus.
                            if (distance >= Utils.convertDpToPixel(18)) {
                                lastFocusTargetTouchPoint = null;
                                isDraggingFocusPoint = true;
                            }
                        }
                        if (isDraggingFocusPoint) {
                            // Translation minus half the size keeps the target centred under the
                            // finger.
                            focusTargetContainer.setTranslationX(clampedOffsetPoint.x - focusTargetContainer.getWidth()/2);
                            focusTargetContainer.setTranslationY(clampedOffsetPoint.y - focusTargetContainer.getHeight()/2);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (isDraggingFocusPoint) {
                            // Focus is sent once, on release or cancel, as a fraction of the
                            // screen area corrected for the target's size. Moving the target sends
                            // nothing.
                            mUIMainActivityInterface.requestFocusAtPoint(pointAsPercentageOfScreenAreaAdjustedForUIElementSize(clampedOffsetPoint, focusTargetContainer));
                        }
                        // the flag is cleared a little later so the click that follows a drag doesn't reset the focus
                        mHandler.postDelayed(() -> {
                            isDraggingFocusPoint = false;
                        }, 100);

                        lastFocusTargetTouchPoint = null;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isDraggingFocusPoint) {
                            mUIMainActivityInterface.requestFocusAtPoint(pointAsPercentageOfScreenAreaAdjustedForUIElementSize(clampedOffsetPoint, focusTargetContainer));
                        }
                        // the flag is cleared a little later so the click that follows a drag doesn't reset the focus
                        mHandler.postDelayed(() -> {
                            isDraggingFocusPoint = false;
                            lastFocusTargetTouchPoint = null;
                        }, 100);
                        break;
                }
                // Returns false so the click listener still runs after UP.
                return false;
            }
        });

        // setup for reset focus point on tap
        focusTargetContainer.setOnClickListener(v -> {
            if (!isDraggingFocusPoint) {
                resetFocus();
            }
        });

        aeBrackets.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Point offsetPoint = new Point((int) event.getRawX(), (int) event.getRawY());
                if (currentOrientation == 0) {
                    offsetPoint.x -= cutoutWidth;
                } else if (currentOrientation == 1) {
                    offsetPoint.y -= cutoutHeight;
                }

                Point clampedOffsetPoint = clampUIElementOriginPointToScreenBoundry(offsetPoint.x, offsetPoint.y, aeBrackets);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastAEBracketTouchPoint = clampedOffsetPoint;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (lastAEBracketTouchPoint != null) {
                            double dx = clampedOffsetPoint.x - lastAEBracketTouchPoint.x;
                            double dy = clampedOffsetPoint.y - lastAEBracketTouchPoint.y;
                            double distance = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                            if (distance >= Utils.convertDpToPixel(18)) {
                                lastAEBracketTouchPoint = null;
                                isDraggingAEPoint = true;
                            }
                        }
                        if (isDraggingAEPoint) {
                            // Unlike focus, AE follows the finger: every drag step stores the
                            // point globally and sends a new AE request.
                            Globals.aePoint = clampedOffsetPoint;
                            aeBrackets.setTranslationX(clampedOffsetPoint.x - aeBrackets.getWidth()/2);
                            aeBrackets.setTranslationY(clampedOffsetPoint.y - aeBrackets.getHeight()/2);
                            mUIMainActivityInterface.requestAEAtPoint(pointAsPercentageOfScreenAreaAdjustedForUIElementSize(clampedOffsetPoint, aeBrackets));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Cleared 100 ms later, so the click that follows a drag still sees the
                        // flag and skips resetAE.
                        mHandler.postDelayed(() -> {
                            isDraggingAEPoint = false;
                        }, 100);
                        // On release only the tap point is cleared at once; the drag flag waits
                        // for the delayed reset above.
                        lastAEBracketTouchPoint = null;
                        break;
                }
                return false;
            }
        });

        // setup for reset AE point on tap
        aeBrackets.setOnClickListener(v -> {
            if (!isDraggingAEPoint) {
                resetAE();
            }
        });

        // setup touch listener for focus slider
        focusSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!Utils.cameraProperties.manualFocusSupported) {
                    return false;
                }

                // distance across the slider, used to pull the MF assist panel open
                double offsetX = motionEvent.getY();
                // Slider position is the touch x divided by the width, clamped to 0..1. A drag
                // past either end pins it at 0 or 1.
                Globals.mfPercent = Math.max(0, Math.min((float) (motionEvent.getX() / focusSlider.getWidth()), 1));

                if (Utils.isLandscape(currentOrientation)) {
                    // In landscape the slider runs along y and is inverted, so the top of the
                    // slider is 1.
                    Globals.mfPercent = 1 - Math.max(0, Math.min((float) (motionEvent.getY() / focusSlider.getHeight()), 1));
                    offsetX = motionEvent.getX();
                    if (currentOrientation == 8) {
                        // In orientation 8 the sideways offset is mirrored and moved by 60 dp. A
                        // pull to the same screen side then also ends up below -20 dp.
                        offsetX = (offsetX * -1) + Utils.convertDpToPixel(60);
                    }
                }

                // DOWN and MOVE fall out of the switch into the update below. UP, CANCEL and any
                // other action return early without moving the slider.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Globals.isManualFocusSliderMoving = true;
                        if (!Globals.isManualFocusEnabled) {
                            enableManualFocus();
                        }
                        // The hint arrow appears on every touch-down until the user has opened MF
                        // assist once.
                        if (!Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_MF_ASSIST_HINT_SHOWN")) {
                            mfAssistArrowContainer.setVisibility(View.VISIBLE);
                            playMFAssistHintAnimation();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Globals.isManualFocusSliderMoving = false;
                        mIsManualFocusing = false;
                        stopMFAssistHintAnimation();
                        if (mIsManualFocusAssistActive) {
                            deactivateMFAssist();
                        }

                        // The focus value is stored into the mode settings only in camera modes 3
                        // and 4, and only on release, not during the drag.
                        if (Globals.currentCameraMode == 3 || Globals.currentCameraMode == 4) {
                            CameraModeSettings cameraModeSettings = Utils.getCurrentCameraModeSettings();
                            cameraModeSettings.focusValue = Globals.mfPercent;
                            Utils.setCameraModeSettings(Globals.currentCameraMode, cameraModeSettings);
                        }
                        return true;
                    default:
                        Globals.isManualFocusSliderMoving = false;
                        mIsManualFocusing = false;
                        return true;
                }
                Globals.isManualFocusSliderMoving = true;
                focusSlider.setPercent((float) Globals.mfPercent);
                manualFocusButton.setText("" + (int) (Globals.mfPercent * 100));

                // check to see if MF assist should be activated or deactivated
                if (!mIsManualFocusAssistActive && offsetX < Utils.convertDpToPixel(-20)) {
                    mfAssistArrow.clearAnimation();
                    mfAssistArrowContainer.setVisibility(View.GONE);
                    activateMFAssist();
                    Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_MF_ASSIST_HINT_SHOWN", true);
                } else if (mIsManualFocusAssistActive
                        && (focusOptionsContainer.getAnimation() == null || focusOptionsContainer.getAnimation().hasEnded())
                        && motionEvent.getY() > (focusOptionsContainer.getHeight() + Utils.convertDpToPixel(30))) {
                    deactivateMFAssist();
                }

                if (!settingUpUI) {
                    if (mUIMainActivityInterface != null) {
                        mUIMainActivityInterface.manualFocusStateChanged();
                    }
                }
                return true;
            }
        });

        autoFocusButton.setOnClickListener(v -> {
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);

            // Disable manual focus
            disableManualFocus();

            resetFocus();
        });

        manualFocusButton.setOnClickListener(v -> {
            if (!Globals.isManualFocusEnabled) {
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);

                // Read the current focus position from the camera
                Integer currentFocusPosition = mUIMainActivityInterface.getCurrentFocusPosition();
                if (currentFocusPosition != null) {
                    // The camera position is read as a percentage, so a value of 37 places the
                    // slider at 0.37. With no reading the slider starts at the middle, 0.5.
                    Globals.mfPercent = currentFocusPosition.intValue() / 100.0f;
                } else {
                    Globals.mfPercent = 0.5f;
                }

                // Update the slider to show the correct position
                focusSlider.setPercent((float) Globals.mfPercent);
                enableManualFocus();
            }
        });

        // Set up the focus peaking button
        focusPeakingButtonParent.setOnClickListener(v -> {
            // Cycles 0 to 3 and back to 0.
            int userPrefsInt = Globals.userPrefs.getUserPrefsInt("FOCUS_PEAKING");
            userPrefsInt += 1;
            if (userPrefsInt > 3) {
                userPrefsInt = 0;
            }
            Globals.userPrefs.setUserPrefsInt("FOCUS_PEAKING", userPrefsInt);
            setFocusBarButtons();
            Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
        });

        // Set up the focus peaking color button
        focusPeakingColorButtonParent.setOnClickListener(v -> {
            // Cycles through five colours, 0 to 4.
            int userPrefsInt = Globals.userPrefs.getUserPrefsInt("FOCUS_PEAKING_COLOR_INDEX");
            userPrefsInt += 1;
            if (userPrefsInt > 4) {
                userPrefsInt = 0;
            }
            Globals.userPrefs.setUserPrefsInt("FOCUS_PEAKING_COLOR_INDEX", userPrefsInt);
            setFocusPeakingColorButton();
            // The activity is told right away so the peaking overlay changes colour without
            // waiting for a camera reset.
            mUIMainActivityInterface.focusPeakingColorUpdated();
        });

        rightBarExpanded.setOnClickListener(v -> {
            // Attaching this empty click listener will keep touches within this view
            // from falling through to the click listener of mViewfinder.
        });

        ecTouchArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean shouldProcessEvent = false;

                // Only DOWN and MOVE change the value; UP and CANCEL are consumed without effect.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        shouldProcessEvent = true;
                        break;
                }

                if (shouldProcessEvent) {
                    // Exposure compensation is the touch position as a 0..1 fraction of the strip.
                    // In landscape it is inverted along y, and it is clamped so a finger past the
                    // ends gives 0 or 1.
                    float percentFromStart = event.getX() / ecTouchArea.getWidth();
                    if (Utils.isLandscape(currentOrientation)) {
                        percentFromStart = 1 - (event.getY() / ecTouchArea.getHeight());
                    }

                    percentFromStart = Math.max(0f , Math.min(1f, percentFromStart));
                    setECPercent(percentFromStart);
                }
                // Always consumes, so the strip keeps receiving the MOVE events of its own
                // gesture.
                return true;
            }
        });

        cameraModeButtonHitRect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touch-down opens the dial and passes the same DOWN to it, so the dial
                        // records its start time and tick from this touch.
                        if (!uiIsAnimating) {
                            openCloseCameraModeDial(false);
                            cameraModeDialContainer.dispatchTouchEvent(event);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (cameraModeDialIsOpen) {
                            // While open, drags are passed to the dial, so one press can open the
                            // dial and pick a mode without lifting.
                            return cameraModeDialContainer.dispatchTouchEvent(event);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // UP is always passed on, even when the dial is closed. The dial's own
                        // listener ignores it unless it is open.
                        cameraModeDialContainer.dispatchTouchEvent(event);
                        if (cameraModeDialIsOpen) {
                            if (!uiIsAnimating) {
                            }
                        }
                        return true;
                    default:
                        break;
                }
                return true;
            }
        });

        cameraModeDialContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false while closed lets events pass through when the dial is hidden.
                if (!cameraModeDialIsOpen) {
                    return false;
                }
                int rectFallOffPercent = 75;

                int[] cameraModeDialLocation = new int[2];
                cameraModeButtonView.getLocationInWindow(cameraModeDialLocation);

                int cameraModeDX = cameraModeDialLocation[0];
                int cameraModeDY = cameraModeDialLocation[1];

                if(currentOrientation == 0) {
                    // In orientation 0 the cutout lies along x, so it is added to x; in every
                    // other orientation it is added to y.
                    cameraModeDX += (cameraModeButtonView.getWidth() / 2) + cameraButtonsContainerBottomPadding+ cutoutWidth;
                    cameraModeDY += cameraModeButtonView.getHeight() / 2;
                } else if (currentOrientation == 8){
                    cameraModeDX += cameraModeButtonView.getWidth() / 2;
                    cameraModeDY += (cameraModeButtonView.getHeight() / 2) + cameraButtonsContainerBottomPadding + cutoutHeight;
                } else {
                    cameraModeDX += cameraModeButtonView.getWidth() / 2;
                    cameraModeDY += (cameraModeButtonView.getHeight() / 2) + cameraButtonsContainerBottomPadding + cutoutHeight;
                }

                // The dial centre comes from window coordinates while the touch uses raw screen
                // coordinates. The padding and cutout added above move the centre into the same
                // space.
                float diffX = cameraModeDX - event.getRawX();
                float diffY = cameraModeDY - event.getRawY();
                float distance = (float) Math.sqrt((double) ((diffX * diffX) + (diffY * diffY)));
                float closeEnoughHitSlop = 0.15f;
                float buttonRadius = cameraModeDialContainer.getWidth()/2;
                // Radius of the central dead zone: 75 % of the button width plus 15 % slack. For
                // example, a 100 px button gives 100 * 0.75 * 1.15 = 86.25 px. Touches inside it
                // never pick a tick.
                float SINGLE_CLICK_RADIUS = ((cameraModeButtonView.getWidth() * ((float)rectFallOffPercent/100)) * (1 + closeEnoughHitSlop));

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Remember when the user touched the dial and which tick was touched
                        timeWhenUserTouchedADialTick = new Date();
                        // The tick at touch-down is the mode already selected, so a quick tap on
                        // the current mode's tick closes the dial.
                        tickNumOnTouchDown = Globals.currentCameraMode;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (distance > SINGLE_CLICK_RADIUS) {
                            processCameraModeDialTouchAngle(diffX, diffY);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // don't perform any action if touch was inside the single tap circle
                        if (distance > SINGLE_CLICK_RADIUS) {
                            // outside the single tap circle but outside the dial too? don't do anything.
                            if (distance < (buttonRadius + Utils.convertDpToPixel(15))) {
                                // figure out which tick we are touching
                                int touchedTick = processCameraModeDialTouchAngle(diffX, diffY);
                                // Closing on release needs three things: the same tick as at
                                // touch-down, a hold longer than 25 ms and shorter than 300 ms,
                                // and no running animation. A slower press, or a press that slid
                                // to another tick, leaves the dial open.
                                if ((touchedTick == tickNumOnTouchDown) // if user interacting with same tick as when they touched down
                                        && ((new Date().getTime() - timeWhenUserTouchedADialTick.getTime()) > 25) // but held the finger down at least X ms
                                        && ((new Date().getTime() - timeWhenUserTouchedADialTick.getTime()) < 300) // but no more than X ms
                                        && !uiIsAnimating) { // and not currently animating
                                    openCloseCameraModeDial(false);
                                }
                            }
                        }
                        return true;
                    default:
                        break;
                }
                return true;
            }
        });

        driveModeButtonHitRect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touch-down opens the drive mode dial and passes the same DOWN to it, so
                        // timing and tick tracking start with this press.
                        if (!uiIsAnimating) {
                            openCloseDriveModeDial(false);
                            driveModeDialContainer.dispatchTouchEvent(event);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (driveModeDialIsOpen) {
                            // While open, drags are passed to the dial, so a press can open it and
                            // select without lifting.
                            return driveModeDialContainer.dispatchTouchEvent(event);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        driveModeDialContainer.dispatchTouchEvent(event);
                        if (driveModeDialIsOpen) {
                            if (!uiIsAnimating) {
                            }
                        }
                        return true;
                    default:
                        break;
                }
                return true;
            }
        });

        driveModeDialContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false while closed lets events pass through when the drive mode dial
                // is hidden.
                if (!driveModeDialIsOpen) {
                    return false;
                }
                int rectFallOffPercent = 75;

                int[] driveModeDialLocation = new int[2];
                driveModeButtonView.getLocationInWindow(driveModeDialLocation);

                int driveModeDX = driveModeDialLocation[0];
                int driveModeDY = driveModeDialLocation[1];

                if(currentOrientation == 0) {
                    driveModeDX += (driveModeButtonView.getWidth() / 2) + cameraButtonsContainerBottomPadding+ cutoutWidth;
                    driveModeDY += driveModeButtonView.getHeight() / 2;
                } else if (currentOrientation == 8){
                    driveModeDX += driveModeButtonView.getWidth() / 2;
                    driveModeDY += (driveModeButtonView.getHeight() / 2) + cameraButtonsContainerBottomPadding + cutoutHeight;
                } else {
                    driveModeDX += driveModeButtonView.getWidth() / 2;
                    driveModeDY += (driveModeButtonView.getHeight() / 2) + cameraButtonsContainerBottomPadding + cutoutHeight;
                }

                float diffX = driveModeDX - event.getRawX();
                float diffY = driveModeDY - event.getRawY();
                float distance = (float) Math.sqrt((double) ((diffX * diffX) + (diffY * diffY)));
                float closeEnoughHitSlop = 0.15f;
                float buttonRadius = driveModeDialContainer.getWidth()/2;
                // Same dead-zone rule as the camera mode dial: 75 % of the drive mode button width
                // plus 15 %.
                float SINGLE_CLICK_RADIUS = ((driveModeButtonView.getWidth() * ((float)rectFallOffPercent/100)) * (1 + closeEnoughHitSlop));

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Remember when the user touched the dial and which tick was touched
                        timeWhenUserTouchedADialTick = new Date();
                        // The tick at touch-down is the drive mode already selected, so a quick
                        // tap on the current drive mode's tick closes the dial.
                        tickNumOnTouchDown = Globals.currentDriveMode;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (distance > SINGLE_CLICK_RADIUS) {
                            processDriveModeDialTouchAngle(diffX, diffY);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // don't perform any action if touch was inside the single tap circle
                        if (distance > SINGLE_CLICK_RADIUS) {
                            // outside the single tap circle but outside the dial too? don't do anything.
                            if (distance < (buttonRadius + Utils.convertDpToPixel(15))) {
                                // figure out which tick we are touching
                                int touchedTick = processDriveModeDialTouchAngle(diffX, diffY);
                                // Same 25–300 ms, same-tick and not-animating rule as the camera
                                // mode dial.
                                if ((touchedTick == tickNumOnTouchDown) // if user interacting with same tick as when they touched down
                                        && ((new Date().getTime() - timeWhenUserTouchedADialTick.getTime()) > 25) // but held the finger down at least X ms
                                        && ((new Date().getTime() - timeWhenUserTouchedADialTick.getTime()) < 300) // but no more than X ms
                                        && !uiIsAnimating) { // and not currently animating
                                    openCloseDriveModeDial(false);
                                }
                            }
                        }
                        return true;
                    default:
                        break;
                }
                return true;
            }
        });

        // Modes Bar
        bottomBarTopAreaContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Rewrites the event object itself, so from here on every handler that
                        // sees this event reads ACTION_DOWN, even for a drag.
                        event.setAction(MotionEvent.ACTION_DOWN);

                        int sensitiveAreaCount = 5;
                        int index;

                        if (currentOrientation == 0) {
                            // getHeight() / 5 is integer division before it becomes a float, so up
                            // to four pixels at the far edge can map to an index of 5 or -1.
                            float modeBarMain = bottomBarTopAreaContainer.getHeight() / sensitiveAreaCount;
                            // In orientation 0 the bar is split into five equal slices and counted
                            // from the bottom. For example, with a height of 500 each slice is 100
                            // and y = 430 gives 4 - 4 = item 0. Touches outside 0..4 reach the
                            // default case and do nothing.
                            index = 4 - (int) Math.floor(event.getY() / modeBarMain);
                        }
                        else if (currentOrientation == 8) {
                            float modeBarMain = bottomBarTopAreaContainer.getHeight() / sensitiveAreaCount;
                            index = (int) Math.floor(event.getY() / modeBarMain);
                        }
                        else {
                            float modeBarMain = bottomBarTopAreaContainer.getWidth() / sensitiveAreaCount;
                            index = (int) Math.floor(event.getX() / modeBarMain);
                        }

                        // save rightBar state before any clicks to detect single click
                        boolean rightBarStartingState = rightBarIsOpen;

                        switch (index) {
                            case 0:
                                // Flash Button
                                if (Utils.cameraProperties.flashSupported) {
                                    rightBarItemMouseOver(0);
                                    if (!isFlashBarShowing) { openFlashBar(!rightBarStartingState); }
                                }
                                break;
                            case 1:
                                // White balance
                                if (Utils.cameraProperties.supportsWB) {
                                    rightBarItemMouseOver(1);
                                    if (!isWBBarShowing) openWBBar(!rightBarStartingState);
                                }
                                break;
                            case 2:
                                // ISO
                                if (Utils.cameraProperties.isoSupported || Utils.cameraProperties.isoSupportedWithHackOnly) {
                                    rightBarItemMouseOver(2);
                                }
                                break;
                            case 3:
                                // Shutter Speed
                                if (Utils.cameraProperties.shutterSupported || Utils.cameraProperties.shutterSupportedWithHackOnly) {
                                    rightBarItemMouseOver(3);
                                }
                                break;
                            case 4:
                                // Manual Focus
                                if (Utils.cameraProperties.manualFocusSupported) {
                                    rightBarItemMouseOver(4);
                                    if (!isMFBarShowing) openFocusBar(!rightBarStartingState);
                                }
                                break;
                            default:
                        }
                    break;
                }
                // Always consumes, so a slide along the bar keeps reaching this listener and
                // switches items under the finger.
                return true;
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Touch-down has already taken the photo, so the click that follows the same press
                // is swallowed once.
                if(ignoreCameraButtonClickFlag) {
                    ignoreCameraButtonClickFlag = false;
                    return;
                }

                cameraButtonTapped();
            }
        });
        cameraButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // only trigger the burst timer in single drive mode
                if (Globals.currentDriveMode == 0) {

                    if(Globals.useExtensionSession) {
                        return true;
                    }

                    cameraButtonLongPressed = true;

                    burstTimer = new Timer();
                    // Starts at once and fires every 300 ms until the finger lifts. Each tick runs
                    // on a timer thread, so the capture and the animation are posted to the UI
                    // thread.
                    burstTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            if(burstTimer == null) burstTimer.cancel();

                            Activity activityToRunOn = getActivity();
                            // Ticks that arrive after the fragment has left its activity are
                            // dropped.
                            if (activityToRunOn != null) {
                                activityToRunOn.runOnUiThread(() -> {
                                    // Trigger the capture of a photo
                                    mUIMainActivityInterface.cameraButtonTapped();

                                    // Animate the camera button
                                    animateButtonImplode(cameraButton);
                                });
                            }
                        }
                    }, 0, 300);
                    if (mUIMainActivityInterface != null) {
                        mUIMainActivityInterface.burstRequestStarted();
                    }
                }
                return true;
            }
        });
        cameraButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // MotionEvents are used to stop burst capture once the finger is lifted
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Take a photo
                        cameraButtonTapped();
                        ignoreCameraButtonClickFlag = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Lifting or cancelling stops the burst timer and tells the activity the
                        // burst has ended.
                        burstTimer.cancel();
                        cameraButtonLongPressed = false;
                        if (mUIMainActivityInterface != null) {
                            mUIMainActivityInterface.burstRequestEnded();
                        }
                        break;
                }
                // Returns false so the long-press and click listeners still get the gesture.
                return false;
            }
        });
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUIMainActivityInterface != null) {
                    // Half a turn around the button's own centre over one second, started before
                    // the reset request.
                    RotateAnimation rotate180Animation = new RotateAnimation(
                            0,
                            180,
                            RotateAnimation.RELATIVE_TO_SELF,
                            0.5f,
                            RotateAnimation.RELATIVE_TO_SELF,
                            0.5f
                    );
                    rotate180Animation.setInterpolator(new DecelerateInterpolator(2));
                    rotate180Animation.setDuration(1000);
                    switchCameraButton.startAnimation(rotate180Animation);

                    // Tell main activity to switch camera
                    requestCameraReset(true, false);
                }
            }
        });
        photosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tell main activity to jump to camera roll activity
                if (mUIMainActivityInterface != null && !isRecordingVideo() && !isTimelapseRunning() && !isLightPaintingRunning()) {
                    mUIMainActivityInterface.jumpToCameraRoll();
                }
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsPanelIsOpen) {
                    hideSettingsPanel();
                } else {
                    showSettingsPanel();
                }
            }
        });

        aeButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Globals.isAEEnabled) {
                    setAELock(true);
                } else {
                    resetAE();
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });

        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on settings shows or hides the debug text, apart from the normal
                // tap.
                showDebugText = !showDebugText;
                if (showDebugText) {
                    debugText.setVisibility(View.VISIBLE);
                } else {
                    debugText.setVisibility(View.GONE);
                }
                return true;
            }
        });

        // Keeps clicks inside the settings panel from reaching the viewfinder
        settingsPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        topScreenInfoPill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        aspectRatioCustomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areAllAspectRatioButtonsShowing) {
                    // Index 0 of SELECTED_ASPECT_RATIO belongs to the custom button. Tapping the
                    // ratio already selected collapses the list instead of applying it again.
                    if (Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO") != 0) {
                        Globals.userPrefs.setUserPrefsInt("SELECTED_ASPECT_RATIO", 0);
                        setNewAspectRatio();
                    } else {
                        hideAspectRatioButtonsExceptCurrent();
                    }
                } else {

                    // While collapsed, a tap on the visible button only expands the list; it never
                    // changes the ratio.
                    showAllAspectRatioButtons();
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        aspectRatioCustomButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showCustomAspectRatioContainer();

                return true;
            }
        });
        aspectRatio169Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areAllAspectRatioButtonsShowing) {
                    // Index 1 belongs to this button. Selecting a new ratio applies it, and
                    // tapping the current one collapses the list.
                    if (Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO") != 1) {
                        Globals.userPrefs.setUserPrefsInt("SELECTED_ASPECT_RATIO", 1);
                        setNewAspectRatio();
                    } else {
                        hideAspectRatioButtonsExceptCurrent();
                    }
                } else {

                    // Add all the aspect ratio buttons
                    showAllAspectRatioButtons();
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        aspectRatio43Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areAllAspectRatioButtonsShowing) {
                    // Index 2 belongs to this button, with the same select-or-collapse rule.
                    if (Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO") != 2) {
                        Globals.userPrefs.setUserPrefsInt("SELECTED_ASPECT_RATIO", 2);
                        setNewAspectRatio();
                    } else {
                        hideAspectRatioButtonsExceptCurrent();
                    }
                } else {

                    // Add all the aspect ratio buttons
                    showAllAspectRatioButtons();
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        aspectRatio11Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areAllAspectRatioButtonsShowing) {
                    // Index 3 belongs to this button, with the same select-or-collapse rule.
                    if (Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO") != 3) {
                        Globals.userPrefs.setUserPrefsInt("SELECTED_ASPECT_RATIO", 3);
                        setNewAspectRatio();
                    } else {
                        hideAspectRatioButtonsExceptCurrent();
                    }
                } else {

                    // Add all the aspect ratio buttons
                    showAllAspectRatioButtons();
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });

        flashOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flash state is stored per camera mode, so each mode keeps its own flash
                // choice.
                CameraModeSettings currentCameraModeSettings = Utils.getCameraModeSettings(Globals.currentCameraMode);
                currentCameraModeSettings.flashValue = Utils.FLASH_STATES.FLASH_OFF.getValue();
                Utils.setCameraModeSettings(Globals.currentCameraMode, currentCameraModeSettings);

                handleFlashStateUpdate();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        flashOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CameraModeSettings currentCameraModeSettings = Utils.getCameraModeSettings(Globals.currentCameraMode);
                currentCameraModeSettings.flashValue = Utils.FLASH_STATES.FLASH_ON.getValue();
                Utils.setCameraModeSettings(Globals.currentCameraMode, currentCameraModeSettings);

                handleFlashStateUpdate();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        flashAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CameraModeSettings currentCameraModeSettings = Utils.getCameraModeSettings(Globals.currentCameraMode);
                currentCameraModeSettings.flashValue = Utils.FLASH_STATES.FLASH_AUTO.getValue();
                Utils.setCameraModeSettings(Globals.currentCameraMode, currentCameraModeSettings);

                handleFlashStateUpdate();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        flashTorchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CameraModeSettings currentCameraModeSettings = Utils.getCameraModeSettings(Globals.currentCameraMode);
                currentCameraModeSettings.flashValue = Utils.FLASH_STATES.FLASH_TORCH.getValue();
                Utils.setCameraModeSettings(Globals.currentCameraMode, currentCameraModeSettings);

                handleFlashStateUpdate();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });

        lensButtonsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // catch clicks
            }
        });

        final View.OnClickListener lensButtonClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing lens always turns manual focus off first.
                if (Globals.isManualFocusEnabled) {
                    disableManualFocus();
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);

                String buttonTag = v.getTag().toString();
                if (buttonTag == null) {
                    return;
                }

                // With no current lens, or no lens whose id matches the button tag, the tap does
                // nothing beyond the vibration.
                Utils.LensInfo startingLensInfo = Utils.cameraProperties.getCurrentLensInfo();
                if (startingLensInfo == null) {
                    return;
                }

                // Now find endingLensInfo by matching with the tag of the button
                Utils.LensInfo endingLensInfo = null;
                for (Utils.LensInfo lensInfo : Utils.cameraProperties.lensInfoList) {
                    if (lensInfo.id.equals(buttonTag)) {
                        endingLensInfo = lensInfo;
                        break;
                    }
                }
                if (endingLensInfo == null) {
                    return;
                }
                // Check if target button within our logical camera
                boolean targetIsChildInLogicalMultiCamera = false;
                if ((startingLensInfo.parentId != "")
                && startingLensInfo.parentId == endingLensInfo.parentId
                && Utils.cameraProperties.isLogicalMultiCamera) {
                    targetIsChildInLogicalMultiCamera = true;
                }

                // Inside one logical multi-camera the lens change is an animated zoom to that
                // lens's zoom ratio. Otherwise the activity is asked to switch to the lens's focal
                // length.
                if (targetIsChildInLogicalMultiCamera) {
                    // within a logical camera the lens change is done by zooming

                            float ttStart = Globals.currentZoom;


                            // The lookup key is the focal length turned into a string, so it must
                            // match how the keys of lensesZoomRatio were written.
                            float ttEnd = lensesZoomRatio.get(endingLensInfo.focalLen + "");

                            Date timeStarted = new Date();

                            Runnable zoomStepper = new Runnable() {
                                @Override
                                public void run() {
                                    // The elapsed time is multiplied by 4, so the zoom reaches its
                                    // end value after 250 ms of real time. For example, zooming
                                    // from 1.0 to 2.0, 125 ms gives 500 of 1000 units and a zoom
                                    // of 1.5.
                                    float timeTrackerMS = (new Date().getTime() - timeStarted.getTime()) * 4.0f;


                                    float val_count = 1;
                                    // Linear interpolation, with the progress fraction clamped to
                                    // 1 so a late frame never zooms past ttEnd.
                                    float val_progress = ttStart + (ttEnd - ttStart) * Math.min(1f, timeTrackerMS/(1000*val_count));
                                    float pct = (float) val_progress;

                                    setZoomTo(pct, true);

                                    // keep stepping
                                    if(timeTrackerMS < 1000*val_count) {
                                        // Posts the next step about every 16 ms, because 1000/60
                                        // is integer division. Stepping stops at the first run
                                        // where the tracker reaches 1000, and Math.min has already
                                        // pinned that last step to ttEnd.
                                        mHandler.postDelayed(this, 1000/60);
                                    }

                                }
                            };

                            mHandler.post(zoomStepper);
                } else {
                    // destination is separate lens
                    Utils.LensInfo targetLensInfo = Utils.cameraProperties.getLensInfoForId(v.getTag().toString());
                    mUIMainActivityInterface.requestLensSwitch(targetLensInfo.focalLen);
                }
            }
        };
        for (Button lensButton : lensButtons) {
            lensButton.setOnClickListener(lensButtonClickHandler);
        }

        timelapse24FPSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The FPS buttons do nothing while the UI is being set up, so restoring the UI
                // cannot overwrite the saved choice.
                if (!settingUpUI) {
                    // Stores an index (0 to 3 for the four buttons), not the frame rate itself.
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX", 0);
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                    setTimelapseUI(true);
                }
            }
        });
        timelapse25FPSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!settingUpUI) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX", 1);
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                    setTimelapseUI(true);
                }
            }
        });
        timelapse30FPSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!settingUpUI) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX", 2);
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                    setTimelapseUI(true);
                }
            }
        });
        timelapse60FPSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!settingUpUI) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_FPS_INDEX", 3);
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                    setTimelapseUI(true);
                }
            }
        });

        // setup the classes that get called from the grid view callbacks
        Utils.AdapterViewDoubleClickListener isoPickerListener = new Utils.AdapterViewDoubleClickListener() {
            @Override
            public void onSingleClick(AdapterView<?> parent, View view, int position, long id) {
                handleGridViewSingleClick(parent, position, id);
            }

            @Override
            public void onDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                handleGridViewDoubleClick();
            }
        };
        new Utils.AdapterViewDoubleClickListener() {
            @Override
            public void onSingleClick(AdapterView<?> parent, View view, int position, long id) {
                handleGridViewSingleClick(parent, position, id);
            }

            @Override
            public void onDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                handleGridViewDoubleClick();
            }
        };
        Utils.AdapterViewDoubleClickListener shutterPickerListener = new Utils.AdapterViewDoubleClickListener() {
            @Override
            public void onSingleClick(AdapterView<?> parent, View view, int position, long id) {
                handleGridViewSingleClick(parent, position, id);
            }

            @Override
            public void onDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                handleGridViewDoubleClick();
            }
        };

        // Set up ISO GridView
        isoGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        isoGridView.setOnItemClickListener(isoPickerListener);
        isoAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 and -10000 are what the right bar handler receives for the Auto choice on
                // this grid.
                onRightBarItemClickAction(isoGridView, -1, -10000);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });

        wbAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.isWBLockOn = false;
                setNewWBValue(CameraMetadata.CONTROL_AWB_MODE_AUTO, 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        wbIncandescentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.isWBLockOn = false;
                setNewWBValue(CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT, 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        wbFluorescentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.isWBLockOn = false;
                setNewWBValue(CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT, 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        wbDaylightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.isWBLockOn = false;
                setNewWBValue(CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT, 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        wbCloudyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.isWBLockOn = false;
                setNewWBValue(CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT, 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        wbManualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.isWBLockOn = false;
                setNewWBValue(6500, 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });
        wbLockButtonParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock state flips, then the white balance is reapplied in auto mode.
                Globals.isWBLockOn = !Globals.isWBLockOn;
                setNewWBValue(CameraMetadata.CONTROL_AWB_MODE_AUTO, 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });

        // Set up Shutter GridView
        shutterGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        shutterGridView.setOnItemClickListener(shutterPickerListener);
        shutterAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto on the shutter grid uses the same -1 and -10000 arguments as the ISO Auto
                // button.
                onRightBarItemClickAction(shutterGridView, -1, -10000);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });

        mwbSliderContainerLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so touches on the container still reach the slider inside it.
                return false;
            }
        });


        mwbSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Without manual white balance support the slider ignores touches and lets them
                // pass on.
                if (!Utils.cameraProperties.supportsMWB) {
                    return false;
                }

                float percentOfSlider = Math.max(0, Math.min((float) (motionEvent.getX() / mwbSlider.getWidth()), 1));

                if (Utils.isLandscape(currentOrientation)) {
                    // In landscape the slider runs along y and is inverted, so the top is 1.
                    percentOfSlider = 1 - Math.max(0, Math.min((float) (motionEvent.getY() / mwbSlider.getHeight()), 1));
                }

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        // the mwb updates even if the user is simply tapping the slider in one place
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mwbSlider.setPercent(percentOfSlider);

                        CameraModeSettings currentCameraModeSettings = Utils.getCurrentCameraModeSettings();
                        // The old value is kept so settingChanged fires only when the rounded
                        // value really changes. Small drags inside one 100-step bucket send
                        // nothing.
                        int cachedManualWBValue = currentCameraModeSettings.manualWBValue;
                        // Maps 0..1 onto 1500..9900 and drops the last two digits. For example,
                        // 0.37 gives 3108 + 1500 = 4608, then 46.08, truncated to 46, giving 4600.
                        // 0 gives 1500 and 1 gives 9900.
                        currentCameraModeSettings.manualWBValue = (int) ((int) (percentOfSlider * 8400 + 1500) / 100.0f) * 100;
                        if (!settingUpUI) {
                            setMWBButton();
                            Utils.setCameraModeSettings(Globals.currentCameraMode, currentCameraModeSettings);
                        }

                        // The camera is notified only after the hardware is ready and outside UI
                        // setup. Writes made during setUpUI stay local and are not saved either.
                        if(isCameraHardwareReady && !settingUpUI && cachedManualWBValue != currentCameraModeSettings.manualWBValue) {
                            mUIMainActivityInterface.settingChanged();
                        }
                        break;
                }
                return true;
            }
        });

        levelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0, 1, 2 and back to 0.
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("USER_PREFS_LEVEL");
                userPrefsInt += 1;
                if (userPrefsInt > 2) {
                    userPrefsInt = 0;
                }
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_LEVEL", userPrefsInt);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setLevel(false);
            }
        });

        gridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0 to 3 and back to 0.
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("USER_PREFS_GRID");
                userPrefsInt += 1;
                if (userPrefsInt > 3) {
                    userPrefsInt = 0;
                }
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_GRID", userPrefsInt);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setGrid(false);
            }
        });


        vxModeButtonParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Globals.userPrefs.getUserPrefsBoolean("HAS_SHOWN_VENDOR_EXTENSION_NOTE")) {
                    Globals.userPrefs.setUserPrefsBoolean("HAS_SHOWN_VENDOR_EXTENSION_NOTE", true);
                    Utils.ProShotDialog.newInstance(mContext.getString(R.string.vendor_extensions), mContext.getString(R.string.vendor_extensions_note)).show(getFragmentManager(), "dialog");
                }
                // With more than one extended scene mode the user picks from the VX bar. With only
                // one, this button toggles that single mode directly.
                if (Utils.cameraProperties.extendedSceneModes.size() > 1) {
                    openVXBar(true);
                }
                else
                {
                    Globals.extensionSessionType = Utils.cameraProperties.extendedSceneModes.get(0);
                    Globals.useExtensionSession = !Globals.useExtensionSession;
                    // Any change of extension state resets zoom to 1x, camera mode 0, photo mode
                    // and image format 0 before the camera reset. The new session then starts from
                    // plain photo settings.
                    Globals.currentZoom = 1.0f;
                    setCameraMode(0);
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_PHOTO_MODE", Utils.PHOTO_MODES.PHOTO.getValue());
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE", 0);
                    setVXButtons();
                    requestCameraReset(false, false);
                }
            }
        });
        final View.OnClickListener vxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Defaults to on, so every button except Off turns the extension session on.
                Globals.useExtensionSession = true;

                if (view == vxOffButton) {
                    Globals.useExtensionSession = false;
                } else if (view == vxBeautyButton) {
                    Globals.extensionSessionType = 1;
                } else if (view == vxBokehButton) {
                    Globals.extensionSessionType = 2;
                } else if (view == vxHDRButton) {
                    Globals.extensionSessionType = 3;
                } else if (view == vxNightButton) {
                    Globals.extensionSessionType = 4;
                }
                Globals.currentZoom = 1.0f;
                setCameraMode(0);
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_PHOTO_MODE", Utils.PHOTO_MODES.PHOTO.getValue());
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE", 0);
                closeVXBar(true, false);
                setVXButtons();
                requestCameraReset(false, false);
            }
        };
        vxOffButton.setOnClickListener(vxClickListener);
        vxBeautyButton.setOnClickListener(vxClickListener);
        vxBokehButton.setOnClickListener(vxClickListener);
        vxHDRButton.setOnClickListener(vxClickListener);
        vxNightButton.setOnClickListener(vxClickListener);

        histogramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.cameraProperties.isProcessedViewfinderSupported) {
                    // The settings button cycles 0 to 3, where 0 is one of the states.
                    int userPrefsInt = Globals.userPrefs.getUserPrefsInt("HISTOGRAM_TYPE");
                    userPrefsInt += 1;
                    if (userPrefsInt > 3) {
                        userPrefsInt = 0;
                    }
                    Globals.userPrefs.setUserPrefsInt("HISTOGRAM_TYPE", userPrefsInt);
                    setHistogram();
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                }
            }
        });

        histogramView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.cameraProperties.isProcessedViewfinderSupported) {
                    // Tapping the histogram itself cycles only 1 to 3, so this tap never sets it
                    // back to 0.
                    int userPrefsInt = Globals.userPrefs.getUserPrefsInt("HISTOGRAM_TYPE");
                    userPrefsInt += 1;
                    if (userPrefsInt > 3) {
                        userPrefsInt = 1;
                    }
                    Globals.userPrefs.setUserPrefsInt("HISTOGRAM_TYPE", userPrefsInt);
                    setHistogram();
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                }
            }
        });

        jpegQualityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("USER_PREFS_JPEG_QUALITY");
                // Cycles 90, 95, 99, 100. Any other stored value has no case and is written back
                // unchanged.
                switch (userPrefsInt) {
                    case 90:
                        userPrefsInt = 95;
                        break;
                    case 95:
                        userPrefsInt = 99;
                        break;
                    case 99:
                        userPrefsInt = 100;
                        break;
                    case 100:
                        userPrefsInt = 90;
                        break;
                }
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_JPEG_QUALITY", userPrefsInt);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setJPEGQuality();
            }
        });
        noiseReductionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.supportsNoiseReduction) {
                    int userPrefsInt = Globals.userPrefs.getUserPrefsInt("USER_PREFS_NOISE_REDUCTION_MODE");
                    // Cycles 0, 1, 2. The UI is refreshed even when noise reduction is unsupported
                    // and the value stays the same.
                    switch (userPrefsInt) {
                        case 0:
                            userPrefsInt = 1;
                            break;
                        case 1:
                            userPrefsInt = 2;
                            break;
                        case 2:
                            userPrefsInt = 0;
                            break;
                    }
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_NOISE_REDUCTION_MODE", userPrefsInt);
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                }
                setNoiseReduction();
            }
        });

        // Video Mode
        videoShortcutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraButtonTapped();
            }
        });

       pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result means the video is now paused. The pause start time is kept to
                // measure the paused span.
                if (mUIMainActivityInterface.pauseResumeVideo()) {
                    isVideoPaused = true;
                    pauseStartTime = new Date();

                    pauseButton.getChildAt(0).setVisibility(View.VISIBLE);
                    pauseButton.getChildAt(0).setAlpha(0f);
                    pauseButton.getChildAt(0).animate().alpha(1f)
                            .setDuration(Globals.fastAnimationSpeed)
                            .setInterpolator(new DecelerateInterpolator(2));

                    pauseButton.getChildAt(1).animate().scaleX(0.7f).scaleY(0.7f)
                            .setDuration(Globals.fastAnimationSpeed)
                            .setInterpolator(new DecelerateInterpolator(2));

                    topScreenInfoPill.animate().alpha(0.7f)
                            .setDuration(Globals.fastAnimationSpeed)
                            .setInterpolator(new DecelerateInterpolator(2));
                } else {
                    // Pause End
                    isVideoPaused = false;
                    // Each resume adds the paused span in milliseconds, so the total covers every
                    // pause in the recording.
                    videoPauseTotalTime += new Date().getTime() - pauseStartTime.getTime();

                    pauseButton.getChildAt(1).setScaleX(0.75f);
                    pauseButton.getChildAt(1).setScaleY(0.75f);

                    pauseButton.getChildAt(0).setVisibility(View.VISIBLE);
                    pauseButton.getChildAt(0).animate().alpha(0f)
                            .setDuration(Globals.fastAnimationSpeed)
                            .setInterpolator(new DecelerateInterpolator(2));

                    pauseButton.getChildAt(1).animate().scaleX(1f).scaleY(1f)
                            .setDuration(Globals.fastAnimationSpeed)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .withEndAction(new Runnable() {

                                @Override
                                public void run() {
                                    // The overlay is hidden only after the scale animation ends,
                                    // so it can finish fading out first.
                                    pauseButton.getChildAt(0).setVisibility(View.GONE);
                                }
                            });

                    topScreenInfoPill.animate().alpha(1f)
                            .setDuration(Globals.fastAnimationSpeed)
                            .setInterpolator(new DecelerateInterpolator(2));
                }
            }
        });

        videoStabilizationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("VIDEO_STABILIZATION");
                userPrefsInt += 1;
                // Switches between 0 and 1, then redraws the panel for drive mode 1 or 2.
                if (userPrefsInt > 1) {
                    userPrefsInt = 0;
                }
                Globals.userPrefs.setUserPrefsInt("VIDEO_STABILIZATION", userPrefsInt);
                if (Globals.currentDriveMode == 1) {
                    setVideoUI();
                } else if (Globals.currentDriveMode == 2) {
                    setSlomoUI();
                }
                if (mUIMainActivityInterface != null && isCameraHardwareReady && !settingUpUI) {
                    mUIMainActivityInterface.settingChanged();
                }
            }
        });

        // Video Resolution
        video720pButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resolution is stored separately for the front and back camera, as an index from
                // 0 to 3.
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA", 0);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA", 0);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        video1080pButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA", 1);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA", 1);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        video4KButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA", 2);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA", 2);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        video8KButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA", 3);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA", 3);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        videoMaxResButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_FRONT_CAMERA", 3);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_RESOLUTION_INDEX_BACK_CAMERA", 3);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
                if (!Globals.userPrefs.getUserPrefsBoolean("HAS_SHOWN_VIDEO_MAX_RES_WARNING")) {
                    Globals.userPrefs.setUserPrefsBoolean("HAS_SHOWN_VIDEO_MAX_RES_WARNING", true);
                    Utils.ProShotDialog.newInstance(getString(R.string.note), getString(R.string.video_max_res_warning)).show(getChildFragmentManager(), "dialog");
                }
            }
        });
        // Video Frame Rate
        videoFrameRate24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The frame rate is stored as the fps number itself, separately for each camera.
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA", 24);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA", 24);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        videoFrameRate25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA", 25);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA", 25);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        videoFrameRate30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA", 30);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA", 30);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        videoFrameRate48.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA", 48);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA", 48);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        videoFrameRate50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA", 50);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA", 50);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        videoFrameRate60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_FRONT_CAMERA", 60);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_FRAME_RATE_BACK_CAMERA", 60);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVideoUI();
            }
        });
        View.OnClickListener externalMicrophoneSelectionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanForExternalMic();
            }
        };
        videoUIMicIcon.setOnClickListener(externalMicrophoneSelectionListener);
        videoExternalMicrophoneNameLabel.setOnClickListener(externalMicrophoneSelectionListener);

        // Video KHz
        videoMicHzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("MIC_KHZ");
                // Switches between 44100 and 48000. Other stored values have no case and stay as
                // they are.
                switch (userPrefsInt) {
                    case 44100:
                        userPrefsInt = 48000;
                        break;
                    case 48000:
                        userPrefsInt = 44100;
                        break;
                }
                Globals.userPrefs.setUserPrefsInt("MIC_KHZ", userPrefsInt);
                setVideoUI();
            }
        });
        // Video Mic Bitrate
        videoMicBitrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("MIC_BITRATE");
                // Cycles 96, 128, 256, 320. Other stored values have no case and stay as they are.
                switch (userPrefsInt) {
                    case 96:
                        userPrefsInt = 128;
                        break;
                    case 128:
                        userPrefsInt = 256;
                        break;
                    case 256:
                        userPrefsInt = 320;
                        break;
                    case 320:
                        userPrefsInt = 96;
                        break;
                }
                Globals.userPrefs.setUserPrefsInt("MIC_BITRATE", userPrefsInt);
                setVideoUI();
            }
        });
        // Video Quality
        videoQualityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("USER_PREFS_VIDEO_QUALITY_INDEX");
                // Cycles 0, 1, 2, then redraws the panel that matches the current drive mode.
                userPrefsInt += 1;
                if (userPrefsInt > 2) {
                    userPrefsInt = 0;
                }
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_VIDEO_QUALITY_INDEX", userPrefsInt);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);

                if (Globals.currentDriveMode == 1) {
                    setVideoUI();
                } else if (Globals.currentDriveMode == 2) {
                    setSlomoUI();
                }
            }
        });

        // SloMo Resolution
        slomo720pButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slow motion resolution is stored per camera as an index from 0 to 2.
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_FRONT_CAMERA", 0);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_BACK_CAMERA", 0);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setSlomoUI();
            }
        });
        slomo1080pButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_FRONT_CAMERA", 1);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_BACK_CAMERA", 1);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setSlomoUI();
            }
        });
        slomo4KButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_FRONT_CAMERA", 2);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_RESOLUTION_INDEX_BACK_CAMERA", 2);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setSlomoUI();
            }
        });

        // SloMo Frame Rate
        slomoFrameRate100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slow motion frame rate is stored as the fps number itself, per camera.
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA", 100);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA", 100);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setSlomoUI();
            }
        });
        slomoFrameRate120.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA", 120);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA", 120);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setSlomoUI();
            }
        });
        slomoFrameRate240.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_FRONT_CAMERA", 240);
                } else {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_SLOMO_FRAME_RATE_BACK_CAMERA", 240);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setSlomoUI();
            }
        });
        slomoUIMicIcon.setOnClickListener(externalMicrophoneSelectionListener);
        slomoExternalMicrophoneNameLabel.setOnClickListener(externalMicrophoneSelectionListener);
        // SloMo KHz
        slomoMicHzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sample rate pref is shared with the video panel, so a change here also
                // applies to normal video.
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("MIC_KHZ");
                switch (userPrefsInt) {
                    case 44100:
                        userPrefsInt = 48000;
                        break;
                    case 48000:
                        userPrefsInt = 44100;
                        break;
                }
                Globals.userPrefs.setUserPrefsInt("MIC_KHZ", userPrefsInt);
                setSlomoUI();
            }
        });
        // SloMo Mic Bitrate
        slomoMicBitrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bitrate pref is shared with the video panel, so a change here also applies
                // to normal video.
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("MIC_BITRATE");
                switch (userPrefsInt) {
                    case 96:
                        userPrefsInt = 128;
                        break;
                    case 128:
                        userPrefsInt = 256;
                        break;
                    case 256:
                        userPrefsInt = 320;
                        break;
                    case 320:
                        userPrefsInt = 96;
                        break;
                }
                Globals.userPrefs.setUserPrefsInt("MIC_BITRATE", userPrefsInt);
                setSlomoUI();
            }
        });

        timelapseResolutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.cameraProperties.isFrontCamera) {
                    int userPrefsInt = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_FRONT");
                    // With 4K allowed, the cycle is 0→2, 1→2 and 2→1, so 0 is never written back.
                    // Without 4K every press stores 1.
                    if (userPrefsInt == 0 && Utils.cameraProperties.canDo4KTimelapseVideo) {
                        userPrefsInt = 1;
                    }
                    userPrefsInt += 1;
                    if (userPrefsInt > 2 || !Utils.cameraProperties.canDo4KTimelapseVideo) {
                        userPrefsInt = 1;
                    }
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_FRONT", userPrefsInt);
                } else {
                    int userPrefsInt = Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_REAR");
                    // Same cycle as for the front camera: 0→2, 1→2, 2→1 with 4K, and always 1
                    // without it.
                    if (userPrefsInt == 0 && Utils.cameraProperties.canDo4KTimelapseVideo) {
                        userPrefsInt = 1;
                    }
                    userPrefsInt += 1;
                    if (userPrefsInt > 2 || !Utils.cameraProperties.canDo4KTimelapseVideo) {
                        userPrefsInt = 1;
                    }
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_VIDEO_RESOLUTION_REAR", userPrefsInt);
                }

                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setTimelapseUI(true);
            }
        });
        timelapsePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO", 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setTimelapseUI(true);
            }
        });
        timelapseVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO", 1);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setTimelapseUI(true);
            }
        });

        timelapseDurationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is saved as an index only for user changes outside UI setup.
                // setTimelapseUI(false) refreshes the labels.
                if (!settingUpUI) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_DURATION_INDEX", i);
                    setTimelapseUI(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        timelapseIntervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (!settingUpUI) {
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMELAPSE_INTERVAL_INDEX", i);
                    setTimelapseUI(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Accent Color Theme Selection
        View.OnClickListener themeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewRoundedRect clickedButton = ((ViewRoundedRect)v);
                int setColor = clickedButton.getColor();
                Globals.changeAccentColor(setColor);
                Utils.vibrateTap(v, mContext, isRecordingVideo(), false);

                // The two setup calls used at camera load rebuild the UI, so views already drawn
                // take the new accent colour.
                cameraHardwareIsLoadedPopulateUI();
                cameraHardwareIsReadyForUse();
                selectedLensButtonTag = "";

                setThemeButton();
            }
        };

        themeButton1.setOnClickListener(themeClickListener);
        themeButton2.setOnClickListener(themeClickListener);
        themeButton3.setOnClickListener(themeClickListener);
        themeButton4.setOnClickListener(themeClickListener);
        themeButton5.setOnClickListener(themeClickListener);
        themeButton6.setOnClickListener(themeClickListener);
        themeButton7.setOnClickListener(themeClickListener);
        themeButton8.setOnClickListener(themeClickListener);
        themeButton9.setOnClickListener(themeClickListener);
        themeButton10.setOnClickListener(themeClickListener);
        themeButton11.setOnClickListener(themeClickListener);
        themeButton12.setOnClickListener(themeClickListener);
        themeButton13.setOnClickListener(themeClickListener);
        themeButton14.setOnClickListener(themeClickListener);
        themeButton15.setOnClickListener(themeClickListener);
        themeButton16.setOnClickListener(themeClickListener);
        themeButton17.setOnClickListener(themeClickListener);
        themeButton18.setOnClickListener(themeClickListener);
        themeButton19.setOnClickListener(themeClickListener);
        themeButton20.setOnClickListener(themeClickListener);

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userPrefsBoolean = !Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_USE_LOCATION");
                Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_USE_LOCATION", userPrefsBoolean);
                if (mUIMainActivityInterface != null) {
                    // When the activity reports that location could not be set up, the pref is set
                    // back to false and the UI shows it off.
                    if (mUIMainActivityInterface.gpsSettingUpdated() == false)
                    {
                        Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_USE_LOCATION", false);
                    }
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setGPS();
            }
        });

        timerOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMER_INDEX", 0);
                // getTimerLengthForIndex takes no argument, so the index has to be stored first.
                timerLength = Utils.getTimerLengthForIndex();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setTimer();
            }
        });
        timer1SecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMER_INDEX", 1);
                timerLength = Utils.getTimerLengthForIndex();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setTimer();
            }
        });
        timer3SecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMER_INDEX", 2);
                timerLength = Utils.getTimerLengthForIndex();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setTimer();
            }
        });
        timer7SecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMER_INDEX", 3);
                timerLength = Utils.getTimerLengthForIndex();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setTimer();
            }
        });
        timer10SecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_TIMER_INDEX", 4);
                timerLength = Utils.getTimerLengthForIndex();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setTimer();
            }
        });

        screenBrightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The brightness pref flips, then is applied right away.
                Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_MAX_BRIGHTNESS", !Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_MAX_BRIGHTNESS"));
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setScreenBrightness(true);
            }
        });

        cameraShutterSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0, 1, 2 and back to 0.
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("USER_PREFS_PLAY_SHUTTER_NOISE");
                userPrefsInt += 1;
                if (userPrefsInt > 2) {
                    userPrefsInt = 0;
                }
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_PLAY_SHUTTER_NOISE", userPrefsInt);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setShutterSound();
            }
        });

        volumeTriggerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userPrefsBoolean = Globals.userPrefs.getUserPrefsBoolean("ENABLE_VOLUME_TRIGGER");
                Globals.userPrefs.setUserPrefsBoolean("ENABLE_VOLUME_TRIGGER", !userPrefsBoolean);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setVolumeTrigger();
            }
        });

        uiSoundsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0, 1, 2 and back to 0.
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("USER_PREFS_APP_SOUNDS_VIBRATE_SILENT");
                userPrefsInt += 1;
                if (userPrefsInt > 2) {
                    userPrefsInt = 0;
                }
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_APP_SOUNDS_VIBRATE_SILENT", userPrefsInt);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setUISounds();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the about page also hides the settings panel's assist arrow for good.
                Globals.userPrefs.setUserPrefsBoolean("HIDE_SETTINGS_PANEL_ASSIST_ARROW", true);
                Intent myIntent = new Intent(mContext, AboutPageActivity.class);
                startActivity(myIntent);
            }
        });

        stabilizationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stabilization off is stored separately for the front and rear camera.
                if (Utils.cameraProperties.isFrontCamera) {
                    boolean userPrefsBoolean = Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_FRONT_STABILIZATION_MODE_OFF");
                    Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_FRONT_STABILIZATION_MODE_OFF", !userPrefsBoolean);
                } else {
                    boolean userPrefsBoolean = Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_REAR_STABILIZATION_MODE_OFF");
                    Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_REAR_STABILIZATION_MODE_OFF", !userPrefsBoolean);
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setStabilization();
            }
        });

        mirrorSelfieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    boolean userPrefsBoolean = Globals.userPrefs.getUserPrefsBoolean("MIRROR_SELFIE");
                    Globals.userPrefs.setUserPrefsBoolean("MIRROR_SELFIE", !userPrefsBoolean);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setMirrorSelfie();
            }
        });

        rotationLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userPrefsBoolean = !Globals.userPrefs.getUserPrefsBoolean("ROTATION_LOCK");
                Globals.userPrefs.setUserPrefsBoolean("ROTATION_LOCK", userPrefsBoolean);
                // The current orientation is saved when the lock turns on, and -1 when it turns
                // off.
                Globals.userPrefs.setUserPrefsInt("ROTATION_LOCK_ORIENTATON", userPrefsBoolean ? currentOrientation : -1);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setRotationLock(true);
            }
        });

        customSaveLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Globals.userPrefs.getUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER")) {
                    // Open Document Activity for folder selection
                    try {
                        Intent request = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        // The chosen folder comes back in onActivityResult with request code 1439.
                        // The pref below is set to true as soon as the picker has been asked for.
                        startActivityForResult(request, 1439);
                    } catch (Exception e) {
                        Toast.makeText(mContext, "Error opening Document Activity :(", Toast.LENGTH_SHORT).show();
                    }
                    Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER", true);
                } else {
                    // Turning custom saving off clears the stored folder URI and reloads the
                    // camera roll from the default location.
                    Globals.userPrefs.setUserPrefsBoolean("USER_PREFS_SAVE_TO_CUSTOM_FOLDER", false);
                    Globals.userPrefs.setUserPrefsString("USER_PREFS_CUSTOM_SAVE_LOCATION_URI", "");
                    setCustomSaveLocation();
                    if (mUIMainActivityInterface != null) {
                        mUIMainActivityInterface.requestReloadCameraRoll();
                    }
                }
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
            }
        });


        // Shooting mode buttons: normal, HDR or bracketing
            singleShootingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int userPrefsInt = Utils.PHOTO_MODES.PHOTO.getValue();
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_PHOTO_MODE", userPrefsInt);
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                    setNormalAndBracketingUI();
                }
            });
            hdrShootingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int userPrefsInt = Utils.PHOTO_MODES.HDR.getValue();
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_PHOTO_MODE", userPrefsInt);
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                    setNormalAndBracketingUI();
                }
            });
            bracketShootingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int userPrefsInt = Utils.PHOTO_MODES.BRACKET.getValue();
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_PHOTO_MODE", userPrefsInt);
                    Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                    setNormalAndBracketingUI();
                }
            });

        // Setup Bracketing Mode
        bracketingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (settingUpUI) {
                    return;
                }

                int bIndex = i;
                // With one bracket step or none, index 0 is always used for display and storage.
                if (Utils.cameraProperties.bracketArray.size() <= 1) {
                    bIndex = 0;
                }
                // Only user-driven changes are saved, so moving the bar from code cannot overwrite
                // the stored index.
                if (b) { // don't save value if seekBar change wasn't user generated
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_BRACKET_INDEX", bIndex);
                }

                if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_PHOTO_MODE") != Utils.PHOTO_MODES.BRACKET.getValue()) {
                    bracketText.setText("±");
                } else {
                    try {
                        // One decimal place using the default locale. For example, 0.7 gives
                        // "±0.7", and some locales show a comma.
                        bracketText.setText("±" + String.format("%.1f", Utils.cameraProperties.bracketArray.get(bIndex)));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();

                    }
                }
                // The drive mode button and its copy show the same text as the bracket label.
                driveModeButtonText.setText(bracketText.getText());
                driveModeButtonTextCopy.setText(bracketText.getText());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bracket2FramesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_BRACKET_FRAME_COUNT", 2);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setNormalAndBracketingUI();
            }
        });
        bracket3FramesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_BRACKET_FRAME_COUNT", 3);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setNormalAndBracketingUI();
            }
        });
        bracket5FramesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_BRACKET_FRAME_COUNT", 5);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setNormalAndBracketingUI();
            }
        });
        bracket7FramesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_BRACKET_FRAME_COUNT", 7);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setNormalAndBracketingUI();
            }
        });

        resumeSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0, 1, 2 and back to 0.
                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("RESUME_SETTINGS");
                userPrefsInt += 1;
                if (userPrefsInt > 2) {
                    userPrefsInt = 0;
                }
                Globals.userPrefs.setUserPrefsInt("RESUME_SETTINGS", userPrefsInt);
                updateResumeSettingsButton();
            }
        });

        customAspectRatioWidthEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handleCustomAspectRatioValueChange();
                }
                // Returns false so the keyboard still performs its own Done handling after the
                // value is read.
                return false;
            }
        });
        customAspectRatioHeightEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handleCustomAspectRatioValueChange();
                }
                return false;
            }
        });

        // Light Painting
        lightPaintingLengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (!settingUpUI) {
                    // Saved only for changes outside UI setup, as an index into the light painting
                    // durations.
                    Globals.userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_TIME_INDEX", i);
                    setLightPaintingUI();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        lightPaintingLightModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_MODE", 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setLightPaintingUI();
                // The drive mode icon depends on the light painting mode, so it is refreshed as
                // well.
                updateDriveModeIcon();
            }
        });
        lightPaintingWaterModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_MODE", 1);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setLightPaintingUI();
                updateDriveModeIcon();
            }
        });
        lightPaintingStarsModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_MODE", 2);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setLightPaintingUI();
                updateDriveModeIcon();
            }
        });
        lightPaintingBulbModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_MODE", 3);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setLightPaintingUI();
                updateDriveModeIcon();
            }
        });
        lightPaintingLowResButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE", 0);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setLightPaintingUI();
            }
        });
        lightPaintingHighResButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE", 1);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setLightPaintingUI();
            }
        });
        lightPaintingMaxResButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.userPrefs.setUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE", 2);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setLightPaintingUI();
            }
        });

        imagePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int userPrefsInt = Globals.userPrefs.getUserPrefsInt("IMAGE_PLUS");
                userPrefsInt += 1;
                // Switches between 0 and 1, and the camera is notified so the change applies at
                // once.
                if (userPrefsInt > 1) {
                    userPrefsInt = 0;
                }
                Globals.userPrefs.setUserPrefsInt("IMAGE_PLUS", userPrefsInt);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setNormalAndBracketingUI();
                mUIMainActivityInterface.settingChanged();
            }
        });
        sharpnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userPrefsBoolean = !Globals.userPrefs.getUserPrefsBoolean("EDGE_MODE_ENABLED");
                Globals.userPrefs.setUserPrefsBoolean("EDGE_MODE_ENABLED", userPrefsBoolean);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setNormalAndBracketingUI();
            }
        });
        shutterPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userPrefsBoolean = !Globals.userPrefs.getUserPrefsBoolean("SHUTTER_PREVIEW");
                Globals.userPrefs.setUserPrefsBoolean("SHUTTER_PREVIEW", userPrefsBoolean);
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                setNormalAndBracketingUI();
                // The shutter preview setting goes to the camera at once, as Image Plus does.
                mUIMainActivityInterface.settingChanged();
            }
        });
        jpegButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageFormatButtonClick(0);
            }
        });
        heicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageFormatButtonClick(1);
            }
        });
        rawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageFormatButtonClick(2);
            }
        });
        jpegRAWButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageFormatButtonClick(3);
            }
        });
        heicRAWButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageFormatButtonClick(4);
            }
        });

        h264FormatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleVideoFormatButtonClick(0);
            }
        });
        h265FormatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleVideoFormatButtonClick(1);
            }
        });

        resolutionHighButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageResolutionButtonClick(Globals.IMAGE_RESOLUTION_STATE.HIGH.getValue());
            }
        });
        resolutionMidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageResolutionButtonClick(Globals.IMAGE_RESOLUTION_STATE.MID.getValue());
            }
        });
        resolutionLowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleImageResolutionButtonClick(Globals.IMAGE_RESOLUTION_STATE.ULTRA_LOW.getValue());
            }
        });

        mwbHackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userPrefsBoolean = !Globals.userPrefs.getUserPrefsBoolean("MWB_HACK");
                Globals.userPrefs.setUserPrefsBoolean("MWB_HACK", userPrefsBoolean);
                setHackButtons();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                requestCameraReset(false, false);
                // Every hack toggle resets the camera, and the instability warning is shown only
                // when turning one on.
                if (userPrefsBoolean) {
                    Utils.ProShotDialog.newInstance("", getString(R.string.hack_or_instability_warning)).show(getChildFragmentManager(), "dialog");
                }
            }
        });
        isoShrHackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userPrefsBoolean = !Globals.userPrefs.getUserPrefsBoolean("ISOSHR_HACK");
                Globals.userPrefs.setUserPrefsBoolean("ISOSHR_HACK", userPrefsBoolean);
                setHackButtons();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                requestCameraReset(false, false);
                if (userPrefsBoolean) {
                    Utils.ProShotDialog.newInstance("", getString(R.string.hack_or_instability_warning)).show(getChildFragmentManager(), "dialog");
                }
            }
        });
        manualFocusHackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userPrefsBoolean = !Globals.userPrefs.getUserPrefsBoolean("MF_HACK");
                Globals.userPrefs.setUserPrefsBoolean("MF_HACK", userPrefsBoolean);
                setHackButtons();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                requestCameraReset(false, false);
                if (userPrefsBoolean) {
                    Utils.ProShotDialog.newInstance("", getString(R.string.hack_or_instability_warning)).show(getChildFragmentManager(), "dialog");
                }
            }
        });

        rawHackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userPrefsBoolean = !Globals.userPrefs.getUserPrefsBoolean("RAW_HACK");
                Globals.userPrefs.setUserPrefsBoolean("RAW_HACK", userPrefsBoolean);
                setHackButtons();
                Utils.vibrateTap(justForClicks, mContext, isRecordingVideo(), false);
                requestCameraReset(false, false);
                if (userPrefsBoolean) {
                    Utils.ProShotDialog.newInstance("", getString(R.string.hack_or_instability_warning)).show(getChildFragmentManager(), "dialog");
                }
            }
        });

        // This eats up click events (so they don't pass down to mViewFinder) for views which don't have onClick listeners.
        View[] viewsThatEatClicks =
                {cameraButtonsContainer,
                        navigationBarPaddingPortrait,
                        navigationBarPaddingLandscape,
                        focusOptionsContainer,
                        flashButtonsContainer,
                        wbButtonsContainer,
                        vxButtonsContainer,
                        modeUITitleText,
                        mainContainer.findViewById(R.id.modeUIUnderlineBG),
                        modeUIUnderline,
                        driveModeSettingsContainer,
                        imageFormatZoomAndECLabelsContainer,
                        imageFormatZoomAndECLabels,
                        timerButtonsContainer};
        View.OnClickListener clickEater = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //catch clicks
            }
        };
        // Each of these views gets an empty click listener, so taps on them stop there.
        for (View currentView : viewsThatEatClicks) {
            currentView.setOnClickListener(clickEater);
        }

        showHacksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once set, this pref keeps the hack buttons visible; nothing here sets it back.
                Globals.userPrefs.setUserPrefsBoolean("SHOW HACKS", true);
                updateHackButtonsVisibility();
            }
        });

        onScreenZoomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the zoom readout returns to 1x through the same animated path as the
                // lens buttons.
                setZoomTo(1f, true);
            }
        });
        onScreenECText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the exposure readout returns it to the centre of the strip, 0.5.
                setECPercent(0.5f);
            }
        });

        exitDemoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving demo mode goes through the activity's normal back handling.
                getActivity().onBackPressed();
            }
        });
    }
}
